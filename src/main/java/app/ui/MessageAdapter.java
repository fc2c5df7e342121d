/*
 * Turns a list of MessageListItem entries into chat rows; each entry carries either a message or
 * an attachment. getItemViewType, onCreateViewHolder and onBindViewHolder share the type numbers
 * that pick the layout and the binding. Message rows show text, time and notes, plus either report
 * and posting state (own messages) or the sender's name and picture (others). Attachment rows show
 * a file-type icon, an optional preview thumbnail and a size and status line. openAttachment hands
 * the file to a viewer app through a content URI and falls back to emailAttachment, which offers
 * email or logs through sendDeviceLog.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.data.ImageLoader;
import app.data.ImageRequest;
import app.data.TopCropTransformation;
import app.locale.ClickListener;
import app.messages.MessageListItem;

import app.data.ImageManager;
import app.data.ImageOptions;
import app.dialogs.Alerts;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import util.AppUtils;

import org.galtafen.app.R;
import org.galtafen.app.GaltafenApp;
import org.galtafen.model.Person;
import org.galtafen.model.School;
import org.galtafen.model.messages.Attachment;
import org.galtafen.model.messages.Message;
import org.galtafen.model.messages.MessageContent;
import org.galtafen.model.messages.Sender;

/**
 * Chat thread adapter with three row types. Type 0 is a message sent by the logged-in user, 1 is a
 * message from anyone else, and 2 is an attachment. The three view-type methods must agree.
 */
public final class MessageAdapter extends RecyclerView.Adapter {
    /**
     * The list passed to the constructor, not a copy. An entry's message is null for attachment
     * rows, and positions and stable ids come straight from this list.
     */
    public final List messages;
    public final androidx.fragment.app.Fragment fragment;
    public final GaltafenApp app;
    public final FontLoader iconFontLoader;
    public final Context context;
    /**
     * One listener instance is shared by every message row of types 0 and 1; attachment rows get
     * their own RowClickListener on each bind.
     */
    public final ClickListener clickListener;
    public FileDownloadTask downloadTask;

    /**
     * Needs an attached fragment, since requireContext throws otherwise, and an application
     * context that is a GaltafenApp for the cast below.
     */
    public MessageAdapter(androidx.fragment.app.Fragment fragment, ArrayList messages) {
        this.iconFontLoader = FontLoader.instance;
        this.clickListener = new ClickListener(this, 9);
        this.fragment = fragment;
        this.context = fragment.requireContext();
        this.messages = messages;
        // Stable ids keep rows matched to items across updates; getItemId supplies them.
        setHasStableIds(true);
        this.app = (GaltafenApp) this.context.getApplicationContext();
    }

    @Override
    public final int getItemCount() {
        return this.messages.size();
    }

    /**
     * Message rows are keyed by message id and attachment rows by attachment URL. The key's
     * hashCode becomes the id, so the same message keeps its id when the list changes.
     */
    @Override
    public final long getItemId(int position) {
        MessageListItem item = (MessageListItem) messages.get(position);
        Message message = item.message;
        String key = message != null ? message.id : item.attachment.url;
        return key.hashCode();
    }

    /**
     * Compares the sender's user id with the logged-in user's id: a match is type 0. Any other
     * message, including one from a school or contact with no user, is type 1, and an item without
     * a message is type 2. Every message row needs a login response in app state.
     */
    @Override
    public final int getItemViewType(int position) {
        int viewType;
        MessageListItem item = (MessageListItem) messages.get(position);
        Message message = item.message;
        if (message != null) {
            Person user = message.sender.user;
            String userId = this.app.state.getLoginResponse().userInfo.getId();
            if (user == null || !user.getId().equals(userId)) {
                viewType = 1;
            } else {
                viewType = 0;
            }
        } else {
            viewType = 2;
        }
        return viewType;
    }

    /**
     * Binds according to the type from getItemViewType. An unknown type leaves the row untouched.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is computed again here rather than read from the holder, so an item must still
        // classify as it did when its holder was created, or the casts below fail.
        MessageListItem item = (MessageListItem) this.messages.get(position);
        int itemViewType = getItemViewType(position);
        if (itemViewType != 0) {
            if (itemViewType != 1) {
                if (itemViewType != 2) {
                    return;
                }
                AttachmentViewHolder attachmentViewHolder = (AttachmentViewHolder) holder;
                Attachment attachment = item.attachment;
                // The icon font comes through FontLoader's cache and is set on both the
                // placeholder and the type icon.
                Typeface typeface = FontLoader.getCachedTypeface(context, "fa-icons.ttf");
                TextView placeholderIcon = attachmentViewHolder.placeholderIcon;
                placeholderIcon.setTypeface(typeface);
                // A recycled row may still show an earlier thumbnail or wait for one, so the
                // placeholder icon is shown and the image's load cancelled and cleared before any
                // new load.
                placeholderIcon.setVisibility(View.VISIBLE);
                ImageView imageView = attachmentViewHolder.thumbnail;
                Glide.with(fragment).clear(imageView);
                imageView.setImageResource(android.R.color.transparent);
                // 6 dp in pixels for the rounded corners; at density 2.0 this is 12.0, passed to
                // RoundedCorners as 12.
                float cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0f, context.getResources().getDisplayMetrics());

                // Thumbnails are top-cropped and then rounded, in that order, over the
                // filePlaceholder colour while loading.
                ImageOptions options = new ImageOptions().placeholder(R.color.filePlaceholder)
                    .transform(new MultiTransformation(new TopCropTransformation(), new RoundedCorners((int) cornerRadius)));

                // Only attachments with a preview URL get a thumbnail; the rest keep the cleared
                // transparent image and the placeholder icon.
                if (attachment.previewUrl != null) {
                    // Asks for a preview 250 dp wide in pixels; at density 3.0 the URL ends in
                    // ?width=750.
                    float previewWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250.0f, context.getResources().getDisplayMetrics());

                    String previewUrl = attachment.previewUrl + "?width=" + ((int) previewWidth);

                    ImageRequest request = ((ImageRequest) ((ImageManager) Glide.with(fragment)).drawableRequest().load(previewUrl)).apply(options);
                    DrawableTransitionOptions transitionOptions = new DrawableTransitionOptions();

                    DrawableCrossFadeFactory.Builder fadeSettings = new DrawableCrossFadeFactory.Builder();

                    transitionOptions.crossFade(fadeSettings.build());

                    // The preview cross-fades in, and ImageLoadListener is given this row's
                    // holder.
                    request.transition(transitionOptions).listener(new ImageLoadListener(attachmentViewHolder)).into(imageView);
                }

                // Must not be null, since a null would throw NullPointerException in the string
                // switch. Matching is case-sensitive, so JPG gets the generic file icon.
                String fileType = attachment.getFileTypeOrExtension();

                int fileImageResourceId;
                switch (fileType) {
                    case "bmp":
                    case "gif":
                    case "jpg":
                    case "png":
                    case "jpeg":
                        fileImageResourceId = R.string.fa_image;
                        break;
                    case "doc":
                    case "docx":
                        fileImageResourceId = R.string.fa_word;
                        break;
                    case "pdf":
                       fileImageResourceId = R.string.fa_pdf;
                       break;
                    default:
                      fileImageResourceId = R.string.fa_file;
                      break;
                }

                Typeface icon = FontLoader.getCachedTypeface(context, "fa-icons.ttf");
                TextView iconView = attachmentViewHolder.icon;
                iconView.setTypeface(icon);

                iconView.setText(context.getString(fileImageResourceId));
                attachmentViewHolder.attachmentName.setText(attachment.title);

                File attachmentFile = AppUtils.getDownloadedFile(attachment.url);
                String status;
                // Counts as downloaded only when the local copy exists and its length equals the
                // declared size, so a partial file still shows Tap to download.
                if (attachmentFile.exists() && attachmentFile.length() == attachment.size) {
                  status = "Tap to open";
                } else {
                  status = "Tap to download";
                }

                String typeSuffix;
                // generic means no known type, so nothing is appended after the size.
                if (fileType.equals("generic")) {
                  typeSuffix = "";
                } else {
                  typeSuffix = " " + fileType;
                }

                // Human-readable size with decimal (1000-based) units
                String sizeText;
                // Under 1000 bytes the raw count is shown. Otherwise the exponent picks the unit:
                // 1500 gives a log ratio of 1.06, exponent 1, unit k and value 1.5, and 2500000
                // gives exponent 2, unit M and 2.5. The largest long reaches exponent 6, the
                // letter E.
                long size = attachment.size;
                if (size < 1000) {
                  sizeText = size + " B";
                } else {
                  int exponent = (int) (Math.log(size) / Math.log(1000));
                  char unit = "kMGTPE".charAt(exponent - 1);
                  sizeText = String.format("%s %sB", MimeTypes.format.format(size / Math.pow(1000, exponent)), Character.valueOf(unit));
                }

                // A 500-byte pdf not yet on disk reads 500 B pdf — Tap to download.
                attachmentViewHolder.attachmentDetail.setText(String.format("%s%s — %s", new Object[]{sizeText, typeSuffix, status}));
                // A fresh listener is built on each bind, carrying this row's holder and item.
                RowClickListener rowClickListener = new RowClickListener(this, attachmentViewHolder, item, 3);
                attachmentViewHolder.itemView.setOnClickListener(rowClickListener);
            } else {
                MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
                Message message = item.message;
                Sender sender = message.sender;
                School school = sender.school;
                String shortName;
                String imageUrl;
                int placeholder;
                // The name and picture come from the school first, then the user, then the
                // contact, so a school wins even when a user is also set. A sender with none of
                // the three throws IllegalStateException.
                if (school != null) {
                    shortName = school.shortName;
                    imageUrl = school.getLogoPicUrl(context);
                    placeholder = R.drawable.school_placeholder;
                } else {
                    Person user = sender.user;
                    placeholder = R.drawable.icon_user_150;
                    if (user != null) {
                        shortName = user.name;
                        imageUrl = user.getProfileUrl(context);
                    } else {
                        Sender.Contact contact = sender.contact;
                        if (contact == null) {
                            throw new IllegalStateException("Couldn't determine sender!");
                        }
                        shortName = contact.name;
                        // Contacts have no picture URL, so only the user placeholder is passed to
                        // the loader.
                        imageUrl = null;
                    }
                }
                messageViewHolder.messageSender.setText(shortName);
                String messageText = message.content.text;
                messageViewHolder.message.setText(messageText);
                messageViewHolder.messageTime.setText(AppUtils.formatTimestamp(false, message.sent));
                String notes = message.otherNotes;
                TextView otherNotesView = messageViewHolder.otherNotes;
                // Visibility is set in both branches because a recycled row keeps the previous
                // message's state.
                if (notes == null || notes.isEmpty()) {
                    otherNotesView.setVisibility(View.GONE);
                } else {
                    otherNotesView.setVisibility(View.VISIBLE);
                    otherNotesView.setText(notes);
                }
                ImageLoader.loadImage(context, (ImageManager) Glide.with(fragment), imageUrl, placeholder).into(messageViewHolder.image);
                messageViewHolder.itemView.setOnClickListener(clickListener);
            }
        } else {
            // Own messages show no sender name or picture; they show report status and posting
            // progress instead.
            MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
            Message message = item.message;
            MessageContent.Type type = message.content.typeId;
            TextView reportedView = messageViewHolder.reported;
            // ABSENCE shows the date off school and SICK a fixed line. Any other type hides the
            // label, so a recycled row drops an earlier one.
            if (type == MessageContent.Type.ABSENCE) {
                reportedView.setVisibility(View.VISIBLE);
                reportedView.setText("Reported off school for " + message.content.dateOffSchool);
            } else if (type == MessageContent.Type.SICK) {
                reportedView.setVisibility(View.VISIBLE);
                reportedView.setText("Reported sick but not off school");
            } else {
                reportedView.setVisibility(View.GONE);
            }
            String messageText = message.content.text;
            messageViewHolder.message.setText(messageText);
            messageViewHolder.messageTime.setText(AppUtils.formatTimestamp(false, message.sent));
            String notes = message.otherNotes;
            TextView otherNotesView = messageViewHolder.otherNotes;
            if (notes == null || notes.isEmpty()) {
                otherNotesView.setVisibility(View.GONE);
            } else {
                otherNotesView.setVisibility(View.VISIBLE);
                otherNotesView.setText(notes);
            }
            // The spinner shows while the message is still being posted.
            if (message.postInProgress) {
                messageViewHolder.progress.setVisibility(View.VISIBLE);
            } else {
                messageViewHolder.progress.setVisibility(View.GONE);
            }
            messageViewHolder.itemView.setOnClickListener(this.clickListener);
        }
    }

    /**
     * Chooses the layout for each type from getItemViewType. Any other type returns null.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Types 0 and 1 share MessageViewHolder but inflate different layouts.
        switch (viewType) {
            case 0:
                return new MessageViewHolder(inflater.inflate(R.layout.list_row_message_user, parent, false));

            case 1:
                return new MessageViewHolder(inflater.inflate(R.layout.list_row_message_other, parent, false));

            case 2:
                return new AttachmentViewHolder(inflater.inflate(R.layout.list_row_message_attachment, parent, false));

            default:
                return null;
        }
    }

    /**
     * Offers to email an attachment that no installed app can open. The SEND intent carries the
     * title as subject, a short note and the content URI as stream. If an app can handle it, a
     * dialog lets the user email or cancel, and both listeners get the log text started here.
     * Otherwise the text is extended with the attachment URL and sent to the device log, and a
     * plain alert is shown.
     */
    public final void emailAttachment(Attachment attachment, Uri uri) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("message/rfc822");
        intent.putExtra("android.intent.extra.SUBJECT", attachment.title);
        intent.putExtra("android.intent.extra.TEXT", "The file (" + attachment.title + ") is attached.");
        intent.putExtra("android.intent.extra.STREAM", uri);
        StringBuilder sb = new StringBuilder();
        sb.append("No app available to open file of type ");
        sb.append(attachment.fileType);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("File not supported!");
            builder.setMessage("Sorry, but there’s no app on your device which can open this file. Would you like it via email to open on another device?");
            builder.setPositiveButton("Email File", new EmailFileAcceptListener(this, sb, attachment, intent));
            builder.setNegativeButton("Cancel", new EmailFileDeclineListener(this, sb, attachment));
            builder.show();
            return;
        }
        sendDeviceLog(sb.append(" and no app available to email ").append(attachment.url).toString());

        Alerts.show(context, "File not supported!", "Sorry, but there’s no app on your device which can open this file.");
    }

    /**
     * Opens a downloaded attachment in another app. The file is copied by AppUtils.copyForSharing
     * and exposed through the FileProvider authority from resources, so the viewer gets a content
     * URI, not a file path. If no activity resolves the view intent, or starting the chooser
     * throws ActivityNotFoundException, it falls back to emailAttachment. An IOException raised in
     * the try shows a retry alert instead.
     */
    public final void openAttachment(File file, Attachment attachment) {
    Uri uri = null;

    try {
      File shareableFile = AppUtils.copyForSharing(file, attachment);
      String authority = context.getResources().getString(R.string.FILE_PROVIDER_AUTHORITY);
      uri = FileProvider.getUriForFile(context, authority, shareableFile);
      Intent intent = new Intent("android.intent.action.VIEW", uri);
      String fileType = attachment.fileType;
      // The MIME type is worked out from the shared copy together with the attachment's file type.
      String mimeType = MimeTypes.getMimeType(shareableFile, fileType);
      intent.setDataAndType(uri, mimeType);

      // The read grant lets the chosen viewer read the content URI.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
      Intent chooser = Intent.createChooser(intent, "Open with");
      // setFlags replaces the chooser's flags rather than adding to them, leaving only the read
      // grant.
      chooser.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      // Resolution is checked on the inner intent, since the chooser itself would resolve to the
      // system chooser even with no viewer installed.
      if (intent.resolveActivity(context.getPackageManager()) != null) {
          context.startActivity(chooser);
          return;
      }
      emailAttachment(attachment, uri);

    } catch (ActivityNotFoundException unused) {
      emailAttachment(attachment, uri);
      return;
    } catch (IOException unused) {
        String title = "Oops!";
        String description = "Sorry, but something went wrong opening the file. Please try again.";
        Alerts.show(context, title, description);
        return;
    }
}

    /**
     * Forwards the text to the application's device log, along with this adapter's context.
     */
    public final void sendDeviceLog(String text) {
        app.sendDeviceLog(context, text);
    }
}
