package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import org.galtafen.model.messages.Attachment;

/**
 * The "Email File" button of MessageAdapter's "File not supported!" dialog: logs the choice with
 * the attachment's url, then offers the prepared email intent.
 */
public final class EmailFileAcceptListener implements DialogInterface.OnClickListener {
    public final MessageAdapter adapter;
    public final StringBuilder builder;
    public final Attachment attachment;
    public final Intent intent;

    public EmailFileAcceptListener(MessageAdapter adapter, StringBuilder builder, Attachment attachment, Intent intent) {
        this.adapter = adapter;
        this.builder = builder;
        this.attachment = attachment;
        this.intent = intent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String text = this.builder.append(" and user chose to email the file ").append(this.attachment.url).toString();
        this.adapter.sendDeviceLog(text);
        dialog.dismiss();
        this.adapter.context.startActivity(Intent.createChooser(this.intent, "Email File"));
    }
}
