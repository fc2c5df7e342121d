package app.inbox;

/**
 * Implemented by the activity hosting the question fragments.
 */
public interface QuestionsCallback {

    void showQuestion(String questionId);

    void submitAnswers(boolean isComplete, QuestionsFragment currentFragment);
}
