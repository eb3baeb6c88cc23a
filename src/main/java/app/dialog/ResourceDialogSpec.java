/*
 * DialogSpec that builds its title and message from string resource ids, passes them through
 * UiCensorship and keeps the context and input listener it was given. It is never cancelable.
 */
package app.dialog;

import android.content.Context;

import pl.bralavia.funnyweather.UiCensorship;

public final class ResourceDialogSpec implements DialogSpec {

    public final UiCensorship resolver;
    public final int titleResId;
    public final int messageResId;
    public final boolean cancelable;
    public final OnInputSubmitListener inputListener;

    public final Context context;


    @Override
    public String getTitle() {
        // A resource id of 0 means there is no title, so this returns an empty string without
        // calling the resolver. The message follows the same rule.
        return titleResId != 0 ? resolver.getCensoredString( context, titleResId): "";
    }

    @Override
    public OnInputSubmitListener getInputListener() {
        return inputListener;
    }

    @Override
    public String getMessage() {
        return messageResId != 0 ? resolver.getCensoredString(context, messageResId) : "";
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public ResourceDialogSpec(int titleResId, int messageResId,
                              OnInputSubmitListener inputListener, Context context, UiCensorship resolver) {
        this.titleResId = titleResId;
        this.messageResId = messageResId;
        // Cancelability is fixed to false because no constructor argument sets it.
        this.cancelable = false;
        this.inputListener = inputListener;
        this.context = context;
        this.resolver = resolver;
    }
}
