// Stand-in for the FBReader engine's reader action, run by id through FBReaderApp.runAction.
package org.geometerplus.fbreader.fbreader;

public abstract class FBAction {
    protected final FBReaderApp Reader;

    public FBAction(FBReaderApp reader) {
        Reader = reader;
    }

    public boolean isVisible() {
        return true;
    }

    public boolean isEnabled() {
        return true;
    }

    protected abstract void run(Object... params);
}
