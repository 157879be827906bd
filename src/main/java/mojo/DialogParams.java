package mojo;

/**
 * Options read once by the BrowserDialog constructor. hasTitle controls the header row; iconUrl,
 * set through setTitle, names the close-button bitmap.
 */
public final class DialogParams {

    int backColor;
    boolean hasTitle;
    int titleColor;
    String iconUrl;

    public DialogParams() {
        titleColor = 0xffffff;
        backColor = 0x000000;
    }

    public final void resetTitleColor(int color) {
        titleColor = color;
    }

    public final void setTitle(String title) {
        this.iconUrl = title;
    }

    public final void enableHeader(boolean hasTitle) {
        this.hasTitle = hasTitle;
    }

    public final void resetBackColor(int backColor) {
        this.backColor = backColor;
    }
}
