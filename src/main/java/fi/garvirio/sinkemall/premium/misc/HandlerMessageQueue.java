package fi.garvirio.sinkemall.premium.misc;

import android.os.Handler;
import android.os.Message;

import java.util.LinkedList;

/**
 * Forwards messages to a handler, keeping them queued while no handler is set.
 */
public class HandlerMessageQueue implements Handler.Callback {

    private LinkedList<Message> msgQueue = new LinkedList<Message>();
    private Handler handler = null;

    public HandlerMessageQueue() {
    }

    /**
     * Passing null makes later messages queue again.
     */
    public synchronized void setHandler(Handler newHandler) {
        handler = newHandler;
        if (newHandler != null) {
            try {
                for (Message msg : msgQueue) {
                    newHandler.sendMessage(msg);
                }
            } finally {
                // Cleared even if a send throws, so a later setHandler never resends messages that
                // already went out; unsent ones are dropped.
                msgQueue.clear();
            }
        }
    }

    public synchronized void forwardMessage(Message newMsg) {
        if (handler == null) {
            if (!msgQueue.isEmpty() && canReplaceMessage(msgQueue.getLast(), newMsg)) {
                msgQueue.removeLast();
            }

            // The tail always holds the latest message, which is what canReplaceMessage is checked
            // against, and setHandler sends from the head, oldest first.
            msgQueue.addLast(newMsg);
        } else {
            handler.sendMessage(newMsg);
        }
    }

    @Override
    public synchronized boolean handleMessage(Message msg) {
        // The incoming message is recycled after handling, so a copy is forwarded.
        forwardMessage(cloneMessage(msg));
        return true;
    }

    protected Message cloneMessage(Message oldMsg) {
        Message newMsg = new Message();
        newMsg.what = oldMsg.what;
        newMsg.arg1 = oldMsg.arg1;
        newMsg.arg2 = oldMsg.arg2;
        newMsg.obj = oldMsg.obj;

        if (oldMsg.peekData() != null) {
            newMsg.setData(oldMsg.getData());
        }
        return newMsg;
    }

    /**
     * Whether a newly queued message may replace the most recently queued one.
     */
    protected boolean canReplaceMessage(Message oldMsg, Message newMsg) {
        // The base class never replaces, so every queued message is kept.
        return false;
    }
}
