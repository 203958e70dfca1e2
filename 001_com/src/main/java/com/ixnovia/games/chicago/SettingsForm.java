/*
 * Adds an exclusive two-item mode choice to the options form, and reads and writes one save record
 * holding the static game state of ChicagoGame and Taxi plus the chosen mode. load and save walk
 * the same fields in the same order. Any stream or choice error is rethrown unchecked through
 * rethrow. modeChoice is static, so isKarelMode reads whichever form was built last and needs a
 * constructor to have run first.
 */
package com.ixnovia.games.chicago;

import core.GameMidlet;
import core.OptionsForm;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;

public class SettingsForm extends OptionsForm {
    
    /**
     * Static so isKarelMode works without a form instance; each new SettingsForm replaces it.
     */
    static ChoiceGroup modeChoice;

    public SettingsForm(GameMidlet midlet) {
        super(midlet);
        modeChoice = new ChoiceGroup(midlet.getString("mode"), Choice.EXCLUSIVE);
        // Index 0 is Normal and index 1 the karel entry; isKarelMode treats any index but 0 as
        // karel mode.
        modeChoice.append("Normal", null);
        modeChoice.append(midlet.getString("karel"), null);
        append(modeChoice);
    }

    public final void load(DataInputStream dis) {
        try {
            // The record is 52 bytes in exactly this order and must match save field for field.
            // Adding, removing or reordering a field makes older records misread or fail.
            ChicagoGame.currentStop = dis.readShort();
            // Each value is assigned as soon as it is read, so if the stream ends early the fields
            // already read keep their new values and the rest keep their old ones.
            ChicagoGame.gameState = dis.readShort();
            Taxi.score = dis.readLong();
            Taxi.targetAngle = dis.readShort();
            Taxi.finished = dis.readBoolean();
            Taxi.health = dis.readShort();
            Taxi.maxSpeed = dis.readShort();
            ChicagoGame.stageTime = dis.readShort();
            ChicagoGame.stageIndex = dis.readShort();
            ChicagoGame.targetStop = dis.readShort();
            ChicagoGame.bonusMode = dis.readBoolean();
            ChicagoGame.extraBonus = dis.readShort();
            ChicagoGame.randomSide = dis.readShort();
            ChicagoGame.stopCleared[0] = dis.readBoolean();
            ChicagoGame.stopCleared[1] = dis.readBoolean();
            ChicagoGame.stopCleared[2] = dis.readBoolean();
            ChicagoGame.stopCleared[3] = dis.readBoolean();
            ChicagoGame.stopCleared[4] = dis.readBoolean();
            ChicagoGame.stopCleared[5] = dis.readBoolean();
            ChicagoGame.stopFailed[0] = dis.readBoolean();
            ChicagoGame.stopFailed[1] = dis.readBoolean();
            ChicagoGame.stopFailed[2] = dis.readBoolean();
            ChicagoGame.stopFailed[3] = dis.readBoolean();
            ChicagoGame.stopFailed[4] = dis.readBoolean();
            ChicagoGame.stopFailed[5] = dis.readBoolean();
            Taxi.timeRemaining = dis.readInt();
            Taxi.bonusPoints = dis.readInt();
            // A stored index outside 0 to 1 makes setSelectedIndex throw, and that is rethrown
            // like an I/O failure.
            modeChoice.setSelectedIndex(dis.readShort(), true);
        } catch (Throwable throwable) { throw rethrow(throwable); }
    }

    public final void save(DataOutputStream dos) {
        try {
            dos.writeShort(ChicagoGame.currentStop);
            dos.writeShort(ChicagoGame.gameState);
            dos.writeLong(Taxi.score);
            dos.writeShort(Taxi.targetAngle);
            dos.writeBoolean(Taxi.finished);
            dos.writeShort(Taxi.health);
            dos.writeShort(Taxi.maxSpeed);
            dos.writeShort(ChicagoGame.stageTime);
            dos.writeShort(ChicagoGame.stageIndex);
            dos.writeShort(ChicagoGame.targetStop);
            dos.writeBoolean(ChicagoGame.bonusMode);
            dos.writeShort(ChicagoGame.extraBonus);
            dos.writeShort(ChicagoGame.randomSide);
            dos.writeBoolean(ChicagoGame.stopCleared[0]);
            dos.writeBoolean(ChicagoGame.stopCleared[1]);
            dos.writeBoolean(ChicagoGame.stopCleared[2]);
            dos.writeBoolean(ChicagoGame.stopCleared[3]);
            dos.writeBoolean(ChicagoGame.stopCleared[4]);
            dos.writeBoolean(ChicagoGame.stopCleared[5]);
            dos.writeBoolean(ChicagoGame.stopFailed[0]);
            dos.writeBoolean(ChicagoGame.stopFailed[1]);
            dos.writeBoolean(ChicagoGame.stopFailed[2]);
            dos.writeBoolean(ChicagoGame.stopFailed[3]);
            dos.writeBoolean(ChicagoGame.stopFailed[4]);
            dos.writeBoolean(ChicagoGame.stopFailed[5]);
            dos.writeInt(Taxi.timeRemaining);
            dos.writeInt(Taxi.bonusPoints);
            // getSelectedIndex returns an int; writeShort keeps only its low 16 bits, enough for
            // two items.
            dos.writeShort(modeChoice.getSelectedIndex());
        } catch (Throwable throwable) { throw rethrow(throwable); }
    }

    public static final boolean isKarelMode() {
        // Throws NullPointerException if no SettingsForm has been built yet.
        return modeChoice.getSelectedIndex() != 0;
    }
    
    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call sites and the cast is unchecked, so the
        // original throwable is thrown unchanged; callers write throw rethrow(...) so the compiler
        // sees the catch block end, though the method never returns.
        throw (T) thrown;
    }
}
