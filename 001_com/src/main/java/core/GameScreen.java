/*
 * The game screen of the later framework: update() starts a new game, refresh(Object) takes the
 * model's commands, and addHighScore reports the game's end to the high-score table.
 */
package core;

public abstract class GameScreen extends com.ixnovia.games.common.GameScreen implements Refreshable {
    protected GameMidlet midlet;

    public GameScreen(GameMidlet midlet) {
        super(midlet);
        this.midlet = midlet;
    }

    public abstract void update();

    public void newGame() {
        update();
    }

    public void addHighScore(long score, String name) {
        notifyGameOver(score, name);
    }
}
