/*
 * The options form of the later framework, on the common framework's Options.
 */
package core;

import com.ixnovia.games.common.Options;

public abstract class OptionsForm extends Options implements Callback {

    public OptionsForm(GameMidlet midlet) {
        super(midlet);
    }
}
