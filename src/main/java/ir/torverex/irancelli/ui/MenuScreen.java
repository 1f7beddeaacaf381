package ir.torverex.irancelli.ui;

// The screens of the main menu: the menu itself, the charge (sharj) sub-menu and the internet-pack sub-menu.
public enum MenuScreen {
    MainMenu,
    SharjMenu,
    InternetPackMenu
}
