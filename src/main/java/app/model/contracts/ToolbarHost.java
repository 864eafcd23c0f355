package app.model.contracts;

import androidx.appcompat.widget.Toolbar;

/**
 * Gives access to the host's Toolbar.
 */
public interface ToolbarHost
{
    Toolbar getToolbar();
}
