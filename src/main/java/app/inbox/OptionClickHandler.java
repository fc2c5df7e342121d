/*
 * Serves as one click listener for two jobs, chosen by kind. Kinds 0 and 1 come from the
 * two-option segment view: each highlights its side, replaces the fragment's selection with option
 * 0 or option 1, and sets the next question id from that option. Any other kind looks up, on first
 * click, a method by name along the view's context chain, stores it in data and its owner in
 * receiver, then invokes it with the clicked view.
 */
package app.inbox;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.galtafen.model.questions.ChoiceQuestion;

public final class OptionClickHandler implements View.OnClickListener {
    /**
     * 0 picks the left segment option and 1 the right; the string constructor sets 2, which goes
     * to the default branch.
     */
    public final int kind;
    public final View view;
    public final Object extra;
    /**
     * For kind 2 these start null and are filled on the first click; for kinds 0 and 1 they hold
     * the fragment and the question.
     */
    public Object receiver;
    public Object data;

    public OptionClickHandler(View view, String methodName) {
        this.kind = 2;
        this.view = view;
        this.extra = methodName;
    }

    public OptionClickHandler(QuestionsFragment fragment, TextView leftOption, TextView rightOption, ChoiceQuestion question, int kind) {
        this.kind = kind;
        this.receiver = fragment;
        this.view = leftOption;
        this.extra = rightOption;
        this.data = question;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0:
                ((QuestionsFragment) this.receiver).highlightSegment(true, (TextView) this.view, (TextView) this.extra);
                ((QuestionsFragment) this.receiver).selectedIds.clear();
                ((QuestionsFragment) this.receiver).selectedIds.add(((ChoiceQuestion) this.data).options.get(0).id);
                // Clearing before adding keeps a single answer, e.g. tapping right after left
                // leaves only the id of options.get(1).
                QuestionsFragment.applyNextQuestionId((QuestionsFragment) this.receiver, ((ChoiceQuestion) this.data).options.get(0));
                return;
            case 1:
                ((QuestionsFragment) this.receiver).highlightSegment(false, (TextView) this.view, (TextView) this.extra);
                ((QuestionsFragment) this.receiver).selectedIds.clear();
                ((QuestionsFragment) this.receiver).selectedIds.add(((ChoiceQuestion) this.data).options.get(1).id);
                QuestionsFragment.applyNextQuestionId((QuestionsFragment) this.receiver, ((ChoiceQuestion) this.data).options.get(1));
                return;
            default:
                // Looks up the android:onClick handler along the view's context chain once, then caches it.
                resolve:
                {
                    // A non-null data means the method was already found, so later clicks skip
                    // straight to the invoke.
                    if (this.data == null) {
                        Context context = this.view.getContext();
                        // getMethod finds only public methods, including inherited ones, with one
                        // View parameter and the stored name.
                        while (context != null) {
                            try {
                                // Restricted contexts are not searched and the walk moves on to
                                // their base context.
                                if (!context.isRestricted()) {
                                    Method method = context.getClass().getMethod((String) this.extra, new Class[]{View.class});
                                    if (method != null) {
                                        this.data = method;
                                        this.receiver = context;
                                        break resolve;
                                    }
                                }
                            } catch (NoSuchMethodException e) {
                            }
                            // When this context has no such method, the search continues with the
                            // wrapped base context; a context that is not a wrapper ends the
                            // search.
                            if (context instanceof ContextWrapper) {
                                context = ((ContextWrapper) context).getBaseContext();
                            } else {
                                context = null;
                            }
                        }
                        // Without an id the message names only the view class.
                        int id = this.view.getId();
                        String idText = "";
                        // With an id, the message adds its resource entry name; otherwise it names
                        // only the view class.
                        if (id != View.NO_ID) {
                            idText = " with id '" + this.view.getContext().getResources().getResourceEntryName(id) + "'";
                        }
                        throw new IllegalStateException("Could not find method " + this.extra + "(View) in a parent or ancestor Context for android:onClick attribute defined on view " + this.view.getClass() + idText);
                    }
                }
                // Checked reflection failures are rethrown as IllegalStateException with the
                // original as cause.
                try {
                    ((Method) this.data).invoke(this.receiver, new Object[]{v});
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("Could not execute non-public method for android:onClick", e);
                } catch (InvocationTargetException e) {
                    throw new IllegalStateException("Could not execute method for android:onClick", e);
                }
        }
    }
}
