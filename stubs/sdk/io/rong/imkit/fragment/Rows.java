// Part of the RongCloud IM kit stand-in (2.x API): what the kit's plain list rows show.
package io.rong.imkit.fragment;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

final class Rows {

    private Rows() {
    }

    /** One line for a message content. */
    static String summary(MessageContent content) {
        if (content instanceof TextMessage) {
            return ((TextMessage) content).getContent();
        } else if (content instanceof ImageMessage) {
            return "[图片]";
        } else if (content instanceof VoiceMessage) {
            return "[语音]";
        } else if (content instanceof RichContentMessage) {
            return "[图文] " + ((RichContentMessage) content).getTitle();
        } else if (content instanceof ContactNotificationMessage) {
            return "[通知] " + ((ContactNotificationMessage) content).getMessage();
        }
        return "";
    }

    /** The user's name from the app's UserInfoProvider, else the id. */
    static String name(String userId) {
        UserInfo info = RongIM.getInstance().getUserInfo(userId);
        return info != null && info.getName() != null && info.getName().length() > 0 ? info.getName() : userId;
    }

    /** A square with the first letter of the name, standing for the portrait. */
    static TextView portrait(Context context, int sizePx) {
        TextView v = new TextView(context);
        v.setGravity(Gravity.CENTER);
        v.setTextColor(Color.WHITE);
        v.setBackgroundColor(Color.parseColor("#6C8EBF"));
        v.setTextSize(18);
        v.setWidth(sizePx);
        v.setHeight(sizePx);
        return v;
    }

    static String initial(String name) {
        return name == null || name.length() == 0 ? "?" : name.substring(0, 1);
    }

    /** HH:mm for today, MM-dd before. */
    static String time(long millis) {
        if (millis <= 0) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        boolean today = now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
        return new SimpleDateFormat(today ? "HH:mm" : "MM-dd", Locale.CHINA).format(new Date(millis));
    }

    static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
