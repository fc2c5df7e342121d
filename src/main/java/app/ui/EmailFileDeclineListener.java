/*
 * Handles the decline button of a dialog about emailing an attachment: it adds a note naming the
 * attachment URL to the log text and sends it through the adapter's sendDeviceLog.
 */
package app.ui;

import android.content.DialogInterface;

import org.galtafen.model.messages.Attachment;

public final class EmailFileDeclineListener implements DialogInterface.OnClickListener {
    public final MessageAdapter adapter;
    public final Attachment attachment;
    public final StringBuilder builder;

    public EmailFileDeclineListener(MessageAdapter adapter, StringBuilder builder, Attachment attachment) {
        this.adapter = adapter;
        this.builder = builder;
        this.attachment = attachment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // append writes into the caller's builder, not a copy.
        String text = this.builder.append(" and user didn't want to email the file ").append(this.attachment.url).toString();
        this.adapter.sendDeviceLog(text);
        dialog.dismiss();
    }
}
