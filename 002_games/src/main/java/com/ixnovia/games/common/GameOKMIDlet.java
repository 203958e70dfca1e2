/*
 * Drives the application. Menu labels come from application properties, and each screen is built
 * by an overridable init method. Options, a saved game and high scores are restored from record
 * storage at start and written back on exit. startApp shows a splash screen whose thread later
 * calls initApp. The main menu lists only screens that exist and reports each choice as label text
 * to menuCommand. gameStarted decides whether Continue is offered and whether the game is saved or
 * cleared on exit.
 */
package com.ixnovia.games.common;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public abstract class GameOKMIDlet
        extends MIDlet
        implements CommandListener {

    public static final String MENU_CONTINUE = "menu.continue";
    public static final String MENU_NEW_GAME = "menu.new_game";
    public static final String MENU_OPTIONS = "menu.options";
    public static final String MENU_HIGH_SCORES = "menu.high_scores";
    public static final String MENU_INSTRUCTIONS = "menu.instructions";
    public static final String MENU_ABOUT = "menu.about";
    public static final String MENU_EXIT = "menu.exit";
    public static final String CMD_CLOSE = "cmd.close";
    public static final String INSTRUCTIONS_TITLE = "instructions.title";
    public static final String INSTRUCTIONS_TEXT = "instructions.text";
    public static final String ABOUT_TITLE = "about.title";
    public static final String ABOUT_TEXT = "about.text";
    public final Command cmdClose;
    /**
     * Resolved once in the constructor. menuCommand matches selections against these exact
     * strings, so if two resolve to the same text the earlier branch wins.
     */
    private String menuContinue;
    private String menuNewGame;
    private String menuOptions;
    private String menuHighScores;
    private String menuInstructions;
    private String menuAbout;
    private String menuExit;
    private RecordStoreManager storeManager;
    private Options options;
    private DataModel dataModel;
    private GameScreen gameScreen;
    private HighScores highScores;
    private Form instructions;
    private Form about;
    private ListMenu mainMenu;
    private Display display;
    private boolean gameStarted;

    public GameOKMIDlet() {
        cmdClose = new Command(getString(CMD_CLOSE), Command.BACK, 0);
        menuContinue = getString(MENU_CONTINUE);
        menuNewGame = getString(MENU_NEW_GAME);
        menuOptions = getString(MENU_OPTIONS);
        menuHighScores = getString(MENU_HIGH_SCORES);
        menuInstructions = getString(MENU_INSTRUCTIONS);
        menuAbout = getString(MENU_ABOUT);
        menuExit = getString(MENU_EXIT);
    }

    private boolean isGameStarted() {return gameStarted;
    }

    /**
     * The emulator's JAD reader takes no dots in property names, so there the JAD writes each dot
     * as a dash, e.g. menu-new_game for menu.new_game.
     */
    private String appProperty(String key) {
        String value = getAppProperty(key);
        if (value == null) {
            value = getAppProperty(key.replace('.', '-'));
        }
        return value;
    }

    // Falls back to "-" plus the part of the key after the first dot when the property is missing.
    public String getString(String key) {
        String result = appProperty(key);
        if (result == null) {
            // For example, a missing menu.new_game yields -new_game, and a key without a dot is
            // kept whole.
            String id = key;
            int idx = id.indexOf('.');
            if (idx >= 0) {
                id = id.substring(idx + 1);
            }
            result = '-' + id;
        }
        return result;
    }

    public Image getImage(String key) {
        try {
            return Image.createImage(key);
        }
        catch (IOException e) {
        }
        return null;
    }

    /**
     * The property holds a resource path. A missing property and an unreadable image both give
     * null.
     */
    public Image getImageByKey(String key) {
        String name = appProperty(key);
        if (name == null) {
            return null;
        }
        return getImage(name);
    }

    public String getAppName() {
        return getAppProperty("MIDlet-Name");
    }

    private void addMenu(String name) {
        mainMenu.addItem(name);
    }

    /**
     * Continue appears only while a game is started, each other entry only when its screen was
     * created, and Exit always, in last place.
     */
    public void resetMainMenu() {
        mainMenu.deleteItems();
        if (isGameStarted()) {
            addMenu(menuContinue);
        }
        if (gameScreen != null) {
            addMenu(menuNewGame);
        }
        if (options != null) {
            addMenu(menuOptions);
        }
        if (highScores != null) {
            addMenu(menuHighScores);
        }
        if (instructions != null) {
            addMenu(menuInstructions);
        }
        if (about != null) {
            addMenu(menuAbout);
        }
        addMenu(menuExit);
    }

    public SplashScreen initSplashScreen() { return new SplashScreen(this);
    }

    public abstract Options initOptions();

    public abstract DataModel initModel(DataModelSettings settings);

    public abstract GameScreen initGameScreen(DataModel model);

    public HighScores initHighScores() {
        return new HighScores(this);
    }

    /**
     * The form's close command comes back to this class's commandAction, which returns to the main
     * menu.
     */
    private Form createForm(String title, String key) {
        Form form = new Form(getString(title));
        form.append(getString(key));
        form.addCommand(cmdClose);
        form.setCommandListener(this);
        return form;
    }

    public Form initInstructions() {
        return createForm(INSTRUCTIONS_TITLE, INSTRUCTIONS_TEXT);
    }

    public Form initAbout() {
        return createForm(ABOUT_TITLE, ABOUT_TEXT);
    }

    public ListMenu initMainMenu() {
        return new ListMenu(this);
    }

    /**
     * Order matters: options load before the model is built from them, the saved game loads into
     * the model before the screen wraps it, and the menu is filled once every screen exists.
     * gameStarted is true only when a non-empty saved-game record was read without a stream error.
     */
    public void initApp() {
        try {
            storeManager = new RecordStoreManager();
            storeManager.open();
            options = initOptions();
            storeManager.load(RecordStoreManager.OPTIONS, options);
            dataModel = initModel(options);
            gameStarted = storeManager.load(RecordStoreManager.SAVED_GAME, dataModel);
            gameScreen = initGameScreen(dataModel);
            highScores = initHighScores();
            storeManager.load(RecordStoreManager.HIGH_SCORES, highScores);
            instructions = initInstructions();
            about = initAbout();
            mainMenu = initMainMenu();
            resetMainMenu();
            if (dataModel != null) {
                dataModel.setDataChangedListener(gameScreen);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        showMainMenu();
    }

    private void show(Displayable frm) {
        display.setCurrent(frm);
    }

    public void showMainMenu() {
        show(mainMenu);
    }

    /**
     * On the first call, the splash screen is shown and its thread is started; that thread calls
     * initApp after the wait. If there is no splash screen, initApp runs directly. Later calls, as
     * on resume, only show the main menu.
     */
    public void startApp() {
        if (display == null) {
            display = Display.getDisplay(this);
            SplashScreen splash = initSplashScreen();
            if (splash != null) {
                show(splash);
                new Thread(splash).start();
            } else {
                initApp();
            }
        } else {
            showMainMenu();
        }
    }

    public void pauseApp() {
    }

    /**
     * When no game is started, the saved-game record is emptied rather than written, so nothing is
     * offered next launch. Errors are printed, then the store is closed and the midlet ends.
     */
    public void destroyApp(boolean unconditional) {
        try {
            if (isGameStarted()) {
                storeManager.save(RecordStoreManager.SAVED_GAME,dataModel);
            } else {
                storeManager.remove(RecordStoreManager.SAVED_GAME);
            }
            storeManager.save(RecordStoreManager.OPTIONS, options);
            storeManager.save(RecordStoreManager.HIGH_SCORES, highScores);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        storeManager.close();
        notifyDestroyed();
    }

    /**
     * Reached through the game screen. It records the score, shows the table with the new row
     * highlighted and drops Continue from the menu. It does nothing without a high score screen.
     */
    public void notifyGameOver(long score, String name) {
        if (highScores != null) {
            highScores.update(score, name);
            show(highScores);
            gameStarted = false;
            resetMainMenu();
        }
    }

    public void cmdContinue() {
        show(gameScreen);
    }

    public void cmdNewGame() {
        if (gameScreen != null) {
            gameScreen.newGame();
        }
        show(gameScreen);
        // Marking the game started before rebuilding the menu makes Continue appear.
        gameStarted = true;
        resetMainMenu();
    }

    public void cmdUnknown(int idx, String name) {
    }

    /**
     * Any command from the instructions or about forms returns to the main menu.
     */
    public void commandAction(Command cmd, Displayable d) { showMainMenu();
    }

    /**
     * Dispatches on label text, not index. Exit saves and ends the midlet through destroyApp.
     */
    public void menuCommand(int idx, String name) {
        if (name.equals(menuContinue)) {
            cmdContinue();
        } else if (name.equals(menuNewGame)) {
            cmdNewGame();
        } else if (name.equals(menuOptions)) {
            show(options);
        } else if (name.equals(menuHighScores)) {
            show(highScores);
        } else if (name.equals(menuInstructions)) {
            show(instructions);
        } else if (name.equals(menuAbout)) {
            show(about);
        } else if (name.equals(menuExit)) {
            destroyApp(true);
        } else {
            cmdUnknown(idx, name);
        }
    }
}
