package mojo;

/**
 * Passed to listeners before the web view loads a URL.
 * Fields:
 * - url - input
 * - handled - output; the web view loads the URL while it stays true
 */
public final class UrlLoadRequest {
    public String url;
    /**
     * Read once right after dispatchEvent returns; later changes have no effect.
     */
    public boolean handled;
}
