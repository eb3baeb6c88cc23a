/*
 * Runnable that passes socket lifecycle events to the WebSocketClient held in owner.secondary,
 * casting that field again on each use. For the open case it first cancels the pending
 * timeoutFuture without interrupting a running task, then sets opened, logs if the logger allows,
 * and starts the session. For the close case it logs and then hands the client to the static
 * WebSocketClient.onClosed.
 */
package websocket;

import app.core.MultiHandler;

public final class WebSocketEvent implements Runnable {
    public final int kind;
    public final MultiHandler owner;

    public WebSocketEvent(MultiHandler owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    // kind 0 handles the socket being opened, any other kind handles it being closed
    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                MultiHandler owner = this.owner;

                ((WebSocketClient) owner.secondary).timeoutFuture.cancel(false);

                WebSocketClient client = (WebSocketClient) owner.secondary;

                client.opened = true;

                if (client.logger.isLoggable()) {
                    ((WebSocketClient)owner.secondary).logger.log(null, "websocket opened");
                }

                ((WebSocketClient) owner.secondary).startSession();
                break;
            }
            default: {
                MultiHandler owner = this.owner;

                if (((WebSocketClient)owner.secondary).logger.isLoggable()) {
                    ((WebSocketClient)owner.secondary).logger.log(null, "closed");
                }
                WebSocketClient.onClosed((WebSocketClient)owner.secondary);
            }
        }
    }
}
