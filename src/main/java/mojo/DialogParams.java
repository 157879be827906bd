package mojo;

/**
 * Options read once by the BrowserDialog constructor. hasTitle controls the header row; closeIcon,
 * set through setCloseIcon, names the close-button bitmap.
 */
public final class DialogParams {

    int backColor;
    boolean hasTitle;
    int titleColor;
    String closeIcon;

    public DialogParams() {
        titleColor = 0xffffff;
        backColor = 0x000000;
    }

    public final void setTitleColor(int color) {
        titleColor = color;
    }

    public final void setCloseIcon(String path) {
        this.closeIcon = path;
    }

    public final void enableHeader(boolean hasTitle) {
        this.hasTitle = hasTitle;
    }

    public final void setBackColor(int backColor) {
        this.backColor = backColor;
    }
}
