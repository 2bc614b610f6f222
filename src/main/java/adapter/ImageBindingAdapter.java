package adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zendavel.koimeeter.R;
import com.zendavel.koimeeter.data.source.local.models.History;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The app's own binding adapters: avatars loaded from a URL, call history rows and the account
 * row's date.
 */
public class ImageBindingAdapter {

    private static final String SHOWN_DATE = "yyyy/MM/dd HH:mm";

    private ImageBindingAdapter() {
    }

    /**
     * Loads the image at url into view. The placeholder shows while loading, and stays when the
     * URL is null, empty or fails to load.
     */
    public static void loadImage(ImageView view, String url, Drawable placeholder) {
        Glide.with(view)
                .load(url == null || url.isEmpty() ? null : url)
                .placeholder(placeholder)
                .error(placeholder)
                .fallback(placeholder)
                .into(view);
    }

    /** Shows a history time, stored as epoch milliseconds in text, as a local date and time. */
    public static void setText(TextView view, String time) {
        String shown = time;
        if (time != null && !time.isEmpty()) {
            try {
                shown = new SimpleDateFormat(SHOWN_DATE, Locale.getDefault())
                        .format(new Date(Long.parseLong(time)));
            } catch (NumberFormatException e) {
                shown = time;
            }
        }
        view.setText(shown);
    }

    /**
     * The icon of a history row: missed or rejected calls, otherwise outgoing ("make...") or
     * incoming ("receive...") calls.
     */
    public static void setStatusIcon(ImageView view, History history) {
        if (history == null) {
            view.setImageDrawable(null);
            return;
        }
        int icon;
        if ("missed".equals(history.getStatus()) || "rejected".equals(history.getStatus())) {
            icon = R.drawable.ic_call_missed;
        } else if (history.getAction().startsWith("make")) {
            icon = R.drawable.ic_call_outgoing;
        } else {
            icon = R.drawable.ic_call_incoming;
        }
        view.setImageResource(icon);
    }

    /** Hides a history row's text view while it has no text to show. */
    public static void setHistoryVisibility(TextView view, History history) {
        boolean empty = history == null || view.getText().length() == 0;
        view.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows a server time such as "2024-03-01T08:15:00Z" (UTC) as a local date and time; text in
     * another form is shown as it is.
     */
    public static void setDateText(TextView view, String updatedAt) {
        String shown = updatedAt;
        if (updatedAt != null && updatedAt.length() >= 19) {
            SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            server.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                Date date = server.parse(updatedAt.substring(0, 19));
                shown = new SimpleDateFormat(SHOWN_DATE, Locale.getDefault()).format(date);
            } catch (ParseException e) {
                shown = updatedAt;
            }
        }
        view.setText(shown);
    }
}
