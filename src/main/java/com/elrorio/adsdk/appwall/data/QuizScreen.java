package com.elrorio.adsdk.appwall.data;

import java.util.List;

/**
 * One screen of the app wall quiz.
 */
public class QuizScreen {

    /**
     * Fields stay null or 0 until set; only key and selectItems can be read back.
     */
    private int delay;
    private String title;
    private String quizTitle;
    private String questionType;
    private String key;
    /**
     * Set only for "select" questions, so callers check the key before reading it.
     */
    private List<String> selectItems;

    /** Sets the delay of the screen. */
    public void setDelay(int delay) {
        this.delay = delay;
    }

    /** Sets the screen title. */
    public void setTitle(String title) {
        this.title = title;
    }

    /** Sets the quiz question's title. */
    public void setQuizTitle(String quizTitle) {
        this.quizTitle = quizTitle;
    }

    /** Sets the question type. */
    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    /** Returns the answer key; "select" means the answer is one of the select items. */
    public String getKey() {
        return key;
    }

    /** Sets the answer key. */
    public void setKey(String key) {
        this.key = key;
    }

    /** Returns the choices of a "select" question, or null for other keys. */
    public List<String> getSelectItems() {
        return selectItems;
    }

    /** Sets the choices of a "select" question. */
    public void setSelectItems(List<String> selectItems) {
        this.selectItems = selectItems;
    }
}
