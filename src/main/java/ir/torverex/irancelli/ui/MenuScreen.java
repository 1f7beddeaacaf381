package ir.torverex.irancelli.ui;

// The screens of the main menu: the menu itself and its sub-menus (charge, internet packs, traffic fines, purchase history).
public enum MenuScreen {
    /**
     * Renaming a constant changes its name() and the spelling valueOf accepts.
     */
    MainMenu,
    SharjMenu,
    InternetPackMenu,
    KhalafiMenu,
    HistoryMenu
}
