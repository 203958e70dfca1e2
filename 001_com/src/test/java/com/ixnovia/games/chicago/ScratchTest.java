package com.ixnovia.games.chicago;

import static com.ixnovia.games.common.Emulator.*;
import org.junit.Test;

public class ScratchTest {
    static void p(BarCanvas c, String s) {
        Taxi t = (Taxi) c.resources.currentLevel.getActor(0);
        System.out.println("## " + s + " mode=" + c.resources.currentLevel.formatVersion + " state=" + ChicagoGame.gameState
            + " stop=" + c.resources.levelIndex + " taxi=" + t.getX() + "," + t.getY() + " speed=" + Taxi.speed + " angle=" + Taxi.targetAngle
            + " lines=" + (c.messageLines == null ? "null" : String.join("|", c.messageLines)) + " score=" + Taxi.score + " health=" + Taxi.health
            + " stageTime=" + ChicagoGame.stageTime + " stageIndex=" + ChicagoGame.stageIndex);
    }
    @Test
    public void explore() {
        ChicagoTest.startToMenu();
        choose("New game");
        BarCanvas c = (BarCanvas) waitFor(BarCanvas.class);
        sleep(1500);
        p(c, "start");
        key(-5);
        sleep(500);
        p(c, "after fire");
        display().keyPressed(-1);
        for (int i = 0; i < 60; i++) { sleep(300); p(c, "up " + i); }
        display().keyReleased(-1);
        key(-5);
        sleep(500);
        p(c, "fire");
    }
}
