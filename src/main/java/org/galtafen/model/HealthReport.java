/*
 * Base for Gson-mapped health reports about a user or a dependent. Subclasses supply the
 * adjective, the last-update time and the fine-or-better flag. isStale compares that time with a
 * daily cutoff from calculateStaleTime, and getReported joins the adjective with a relative age
 * that getTimeAgo builds from string resources. currentUserId is set by callers, not by Gson, and
 * isCurrentUser depends on it.
 */
package org.galtafen.model;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.galtafen.app.R;

import com.google.gson.annotations.SerializedName;

public abstract class HealthReport {
    /**
     * Transient, so Gson skips it. It stays null until a caller assigns it, and until then
     * isCurrentUser is false for every report.
     */
    public transient String currentUserId;

    @SerializedName("id")
    public String id;
    @SerializedName("userId")
    public String userId;
    @SerializedName("user")
    public User user;
    @SerializedName("dependentId")
    public String dependentId;
    @SerializedName("dependent")
    public Dependent dependent;
    @SerializedName("timeCreated")
    private String timeCreated;

    /**
     * Missing or non-numeric timeCreated gives 0L, for which getTimeAgo returns null.
     */
    public long getTimeCreated() {
        try {
            return Long.parseLong(timeCreated);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * Cutoff below which a report counts as stale: before 06:00 local time it is the current
     * instant, afterwards it is local midnight. For example, at 04:30 a report from 03:00 is
     * stale, while at 09:00 the same report is fresh because the cutoff is 00:00.
     */
    public long calculateStaleTime() {
        final Calendar now = new GregorianCalendar();

        final Calendar startOfDay = new GregorianCalendar();
        startOfDay.set(Calendar.HOUR_OF_DAY, 0);
        startOfDay.set(Calendar.MINUTE, 0);
        startOfDay.set(Calendar.SECOND, 0);
        startOfDay.set(Calendar.MILLISECOND, 0);
        startOfDay.getTimeInMillis();

        long sixHours = 6L * 60L * 60L * 1000L;
        if (now.getTimeInMillis() - startOfDay.getTimeInMillis() < sixHours) {
            return now.getTimeInMillis();
        } else {
            return startOfDay.getTimeInMillis();
        }
    }

    /**
     * Lookup order is dependentId, then dependent.id, then userId, then user.id. A report with
     * none of these returns an empty string, not null.
     */
    public String getPersonId() {
        if (dependentId != null) {
            return dependentId;
        }
        if (dependent != null) {
            if (dependent.id != null) {
                return dependent.id;
            }
        }
        if (userId != null) {
            return userId;
        }
        if (user != null) {
            if (user.id != null) {
                return user.id;
            }
        }
        return "";
    }

    /**
     * Any dependentId means the report is about a dependent, so the result is false. A null userId
     * also gives false even when user is set.
     */
    public boolean isCurrentUser() {
        if (dependentId != null) {
            return false;
        }
        if (userId != null) {
            return userId.equals(currentUserId);
        }
        return false;
    }

    public abstract String adjective();

    public abstract long lastUpdated();

    public abstract boolean isFineOrBetter();

    /**
     * A lastUpdated of 0 from an unparsed time always falls below the cutoff, so such reports are
     * always stale.
     */
    public boolean isStale() {
        return (lastUpdated() < calculateStaleTime());
    }

    /**
     * Returns two lines: "Reported " plus the adjective, then the relative age. A null age becomes
     * the text "null" through string concatenation.
     */
    public String getReported(Context context) {
        return "Reported " + adjective() + "\n" + getTimeAgo(context);
    }

    /**
     * Returns null when the time is 0 or earlier, or lies in the future. Otherwise it converts the
     * gap to whole seconds and minutes and picks a phrase by minute range.
     */
    public String getTimeAgo(Context context) {
        String timeAgo = null;
        Date past = new Date(lastUpdated());
        long time = past.getTime();
        if (time <= Calendar.getInstance().getTime().getTime() && time > 0) {
            long diffInMilliseconds = Math.abs(Calendar.getInstance().getTime().getTime() - time);
            int diffSec = Math.round(diffInMilliseconds / 1000);
            int timeInMinutes = diffSec / 60;

            String prefix;
            // Under 15 seconds gives the just-now text alone; every other branch has the suffix
            // appended at the end.
            if (diffSec < 15) {
                timeAgo = context.getString(R.string.date_util_just_now);
            } else {
                if (timeInMinutes == 0) {
                    prefix = context.getString(R.string.date_util_term_less) + " "
                            + context.getString(R.string.date_util_term_a) + " ";

                    timeAgo = prefix + context.getString(R.string.date_util_unit_minute);
                } else if (timeInMinutes <= 44) {
                    timeAgo = "" + timeInMinutes + " "
                            + context.getString(R.string.date_util_unit_minutes);
                } else if (timeInMinutes <= 89) {
                    prefix = context.getString(R.string.date_util_prefix_about) + " ";
                    timeAgo = prefix + context.getString(R.string.date_util_term_an) + " "
                            + context.getString(R.string.date_util_unit_hour);
                } else if (timeInMinutes <= 1439) {
                    prefix = context.getString(R.string.date_util_prefix_about) + " ";
                    // For 90–1439 minutes the hour count is truncated by integer division before
                    // Math.round, so 150 minutes gives 2 hours.
                    timeAgo = "" + prefix + Math.round(timeInMinutes / 60) + " "
                            + context.getString(R.string.date_util_unit_hours);
                } else if (timeInMinutes <= 2519) {
                    timeAgo = "1 " + context.getString(R.string.date_util_unit_day);
                } else if (timeInMinutes <= 43199) {
                    // Days are minutes / 1440 truncated, so 3000 minutes gives 2 days; 1440–2519
                    // minutes was already fixed at 1 day.
                    timeAgo = Math.round(timeInMinutes / 1440) + " "
                            + context.getString(R.string.date_util_unit_days);
                } else if (timeInMinutes <= 86399) {
                    prefix = context.getString(R.string.date_util_prefix_about) + " ";
                    timeAgo = prefix + context.getString(R.string.date_util_term_a) + " "
                            + context.getString(R.string.date_util_unit_month);
                } else if (timeInMinutes <= 525599) {
                    // Months count as 43200 minutes (30 days), so 100000 minutes gives 2 months.
                    timeAgo = Math.round(timeInMinutes / 43200) + " "
                            + context.getString(R.string.date_util_unit_months);
                } else if (timeInMinutes <= 655199) {
                    prefix = context.getString(R.string.date_util_prefix_about) + " ";
                    timeAgo = prefix + context.getString(R.string.date_util_term_a) + " "
                            + context.getString(R.string.date_util_unit_year);
                } else if (timeInMinutes <= 914399) {
                    prefix = context.getString(R.string.date_util_prefix_over) + " ";
                    timeAgo = prefix + context.getString(R.string.date_util_term_a) + " "
                            + context.getString(R.string.date_util_unit_year);
                } else if (timeInMinutes <= 1051199) {
                    timeAgo = context.getString(R.string.date_util_prefix_almost) + " 2 "
                            + context.getString(R.string.date_util_unit_years);
                } else {
                    prefix = context.getString(R.string.date_util_prefix_about) + " ";
                    // Years count as 525600 minutes (365 days), truncated, so 1100000 minutes
                    // gives 2 years.
                    timeAgo = prefix + Math.round(timeInMinutes / 525600) + " "
                            + context.getString(R.string.date_util_unit_years);
                }
                timeAgo += (" " + context.getString(R.string.date_util_suffix));
            }
        }
        return timeAgo;
    }

}
