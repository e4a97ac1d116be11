/*
 * Holds one question of an answering session together with the user's progress on it. The id,
 * stem, options, answer and analysis have only getters. index, favorites, my_answer, correct and
 * u_status have setters for the session to update. Being Serializable lets a question travel in
 * Intent extras.
 */
package com.drarovik.burn.topic;

import java.io.Serializable;
import java.util.List;

public class TopicBean implements Serializable {
    private String id;
    /** 1 单项选择题, 2 多项选择题, 3 不定项选择题, 4 判断题, 5 问答题 */
    private int type;
    private String share_stem;
    private String stem;
    /** Option texts; option i is answered as the letter 'A' + i. */
    private List<String> options;
    /** The correct letters, e.g. "A" or "ACD". */
    private String answer;
    private String analysis;
    private int favorites;
    /** Zero-based position in the session's topic list. */
    private int index;
    private boolean u_status;
    private boolean correct;
    private String my_answer;

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getShare_stem() {
        return share_stem;
    }

    public String getStem() {
        return stem;
    }

    /**
     * Example: options x, y and z with the answer "AC" make the first and third options correct.
     */
    public List<String> getOptions() {
        return options;
    }

    public String getAnswer() {
        return answer;
    }

    public String getAnalysis() {
        return analysis;
    }

    public int getFavorites() {
        return favorites;
    }

    public void setFavorites(int favorites) {
        this.favorites = favorites;
    }

    /**
     * Example: the third topic of the session has index 2.
     */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isU_status() {
        return u_status;
    }

    public void setU_status(boolean u_status) {
        this.u_status = u_status;
    }

    public boolean isCorrect() {
        return correct;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }

    public String getMy_answer() {
        return my_answer;
    }

    public void setMy_answer(String my_answer) {
        this.my_answer = my_answer;
    }
}
