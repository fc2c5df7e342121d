/*
 * Sends one chat message as an ApiTask. runRequest waits for a backoff delay that grows with the
 * retry count, cancels the task when the stored login type is 0, and otherwise hands the request
 * to the base class. onPostExecute treats a SendSuccess with a non-empty id as delivered: it
 * updates the message, saves state on a new thread and starts the next queued message. Any other
 * result stores a failure reason and sends the message again with the retry count raised by one.
 * Listeners get "messagesSendingUpdate" with the old and new ids.
 */
package app.tasks;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import app.data.ApiRequest;
import app.data.ApiTask;

import org.galtafen.app.GaltafenApp;
import org.galtafen.model.messages.Message;
import org.galtafen.model.messages.MessageReply;
import org.galtafen.model.messages.SendSuccess;

public final class MessageSendTask extends ApiTask {

    public final int retries;
    public final Message message;
    public final GaltafenApp galtafenApp;
    public final Context sendContext;
    public final MessageReply reply;

    public MessageSendTask(final GaltafenApp galtafenApp, Context context, int retries, final Message message, Context sendContext, final MessageReply reply) {
        super(context);
        this.galtafenApp = galtafenApp;
        this.retries = retries;
        this.message = message;
        this.sendContext = sendContext;
        this.reply = reply;
    }

    @Override
    public final Object runRequest(ApiRequest... requests) {

        if (retries > 0) {
            // The delay is 2^retries × 100 ms: 1 retry gives 200, 3 give 800, and 5 give 3200,
            // which the next line caps at 3000. The <= 0 test catches the multiplication
            // overflowing for very large counts.
            final long pause = (long) Math.pow(2.0, retries) * 100;

            final long actualPause = pause <= 0 || pause > 3000 ? 3000 : pause;

            SystemClock.sleep(actualPause);
        }

        if (galtafenApp.prefsStore.getLoginType() == 0) {
            cancel(true);

            return null;
        }

        return super.runRequest(requests);
    }

    @Override
    public final void onPostExecute(final Object result) {
        super.onPostExecute(result);

        boolean notify = false;

        final String oldMessageId = message.id;

        String sentMessageId = oldMessageId;

        boolean success = false;

        if (result instanceof SendSuccess) {
            final SendSuccess sendSuccess = (SendSuccess) result;

            final String newMessageId = sendSuccess.messageId;

            if (newMessageId != null && !newMessageId.isEmpty()) {
                success = true;

                // Removal uses the old id, so it must happen before message.id is replaced with
                // the server's id below.
                galtafenApp.state.getMessagesSending().remove(message.id);

                // Clears any failure reason left by an earlier attempt.
                message.otherNotes = "";

                sentMessageId = sendSuccess.messageId;
                message.id = sentMessageId;
                message.postInProgress = false;
                message.successfullySent = true;
                message.sent = System.currentTimeMillis();

                // The state is saved on its own thread once the message is updated, so that the
                // removal and the new id persist.
                new Thread(new CacheTask(galtafenApp, 0)).start();

                galtafenApp.sendNextQueuedMessage(sendContext);
                notify = true;
            }
        }

        // Reached for a null result, a result that is not a SendSuccess, or an empty or null
        // message id. Only a null result gets the connection message.
        if (!success) {
            String reason;

            if (result == null) {
                reason = "Delivery failed - check internet connection";
            }
            else {
                reason = "Delivery failed - keep the app open and we\u2019ll keep retrying";
            }

            // Listeners are notified only when the reason changes, so repeated failures with the
            // same reason do not trigger another update.
            if (!TextUtils.equals(message.otherNotes, reason)) {
                notify = true;

                message.otherNotes = reason;
            }

            // Each resend raises retries by one, so the next attempt pauses longer until the 3000
            // ms cap.
            galtafenApp.sendMessage(sendContext, message, reply, retries + 1);
        }

        if (notify) {
            // After a failure both ids are the same, because sentMessageId keeps the old id.
            galtafenApp.state.notifyListeners(galtafenApp.state, "messagesSendingUpdate", oldMessageId, sentMessageId);
        }
    }

    @Override
    public final Object doInBackground(Object[] args) {
        // The varargs array must have been created as an ApiRequest[]; a plain Object[] would fail
        // this cast.
        return runRequest((ApiRequest[]) args);
    }
}
