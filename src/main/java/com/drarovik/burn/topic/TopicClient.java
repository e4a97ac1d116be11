/*
 * Keeps one shared set of session settings that an opening screen fills through chained setters
 * and the answering screens read back. Each setter that stores a value returns the same instance,
 * so calls read as one chain on getInstance(). Nothing is reset between sessions: a field the next
 * opener leaves alone keeps the last session's value. That is why ExerciseFragment nulls the
 * product id before opening its lists.
 */
package com.drarovik.burn.topic;

import java.util.List;
import java.util.Map;

/** The settings of one answering session, written by the screen that opens TopicActivity. */
public class TopicClient {
    /**
     * Created when the class loads, so getInstance always returns this one object and its fields
     * are shared by every screen of the process.
     */
    private static final TopicClient INSTANCE = new TopicClient();

    /**
     * Public because Kotlin writes it as a property (`subjectId = …`), which the chaining setter
     * cannot serve; the field wins over the synthetic property.
     */
    public String subjectId;
    private List<TopicBean> mTopic;
    private List<TopicBean> behindTopic;
    private String cnID;
    private String cnName;
    private String realSourceId;
    private String realSourceName;
    private String recordId;
    private String productId;
    /**
     * An Integer, so null can mean no url as setUrl allows; a caller that unboxes it to an int
     * must check for null first.
     */
    private Integer url;
    private Integer submit_url;
    /**
     * Null until setTopScore is called with a value.
     */
    private Integer topScore;
    /**
     * Has the same type as the params that ApiClient.requestString posts.
     */
    private Map<String, Object> pam;
    private Class<?> mClass;
    private int currentIndex;
    private int mode;
    /**
     * Stored as an int and widened by getScore, so 85 reads back as 85.0f.
     */
    private int score;
    /**
     * In milliseconds, with 0 for no limit; example: a 90-minute limit is 90 × 60 × 1000 =
     * 5,400,000.
     */
    private long timer;
    private boolean practiceMode;
    private boolean isContinue;
    private boolean oldShowAnswer;
    private boolean dialog;
    private boolean gradingstate;

    public static TopicClient getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getTopic.
     */
    public TopicClient setmTopic(List<TopicBean> mTopic) {
        this.mTopic = mTopic;
        return this;
    }

    public List<TopicBean> getTopic() {
        return mTopic;
    }

    public TopicClient setBehindTopic(List<TopicBean> behindTopic) {
        this.behindTopic = behindTopic;
        return this;
    }

    public List<TopicBean> getBehindTopic() {
        return behindTopic;
    }

    public TopicClient setCnID(String cnID) {
        this.cnID = cnID;
        return this;
    }

    public String getCnID() {
        return cnID;
    }

    public TopicClient setCnName(String cnName) {
        this.cnName = cnName;
        return this;
    }

    public String getCnName() {
        return cnName;
    }

    public TopicClient setIsUnified(int isUnified) {
        return this;
    }

    public TopicClient setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        return this;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public TopicClient setmClass(Class<?> mClass) {
        this.mClass = mClass;
        return this;
    }

    public Class<?> getmClass() {
        return mClass;
    }

    /** A string-resource id of the topic url, or null to use the topics already held. */
    public TopicClient setUrl(Integer url) {
        this.url = url;
        return this;
    }

    public Integer getUrl() {
        return url;
    }

    public TopicClient setPam(Map<String, Object> pam) {
        this.pam = pam;
        return this;
    }

    public Map<String, Object> getPam() {
        return pam;
    }

    /** A string-resource id of the url answers are handed in to, or null. */
    public TopicClient setSubmit_url(Integer submit_url) {
        this.submit_url = submit_url;
        return this;
    }

    public Integer getSubmit_url() {
        return submit_url;
    }

    public TopicClient setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public int getMode() {
        return mode;
    }

    public TopicClient setPracticeMode(boolean practiceMode) {
        this.practiceMode = practiceMode;
        return this;
    }

    public boolean isPracticeMode() {
        return practiceMode;
    }

    public TopicClient setContinue(boolean isContinue) {
        this.isContinue = isContinue;
        return this;
    }

    public boolean isContinue() {
        return isContinue;
    }

    /** Time limit in ms, 0 = none. */
    public TopicClient setTimer(long timer) {
        this.timer = timer;
        return this;
    }

    public long getTimer() {
        return timer;
    }

    public TopicClient setOldShowAnswer(boolean oldShowAnswer) {
        this.oldShowAnswer = oldShowAnswer;
        return this;
    }

    public boolean isOldShowAnswer() {
        return oldShowAnswer;
    }

    public TopicClient setRord(boolean rord) {
        return this;
    }

    public TopicClient setLocation(boolean location) {
        return this;
    }

    public TopicClient setDialog(boolean dialog) {
        this.dialog = dialog;
        return this;
    }

    public boolean isDialog() {
        return dialog;
    }

    public TopicClient setScore(int score) {
        this.score = score;
        return this;
    }

    /** A float because TopicResultActivity hands it to CircleProgress.setData(float, float, …). */
    public float getScore() {
        return score;
    }

    public TopicClient setRealSourceId(String realSourceId) {
        this.realSourceId = realSourceId;
        return this;
    }

    public String getRealSourceId() {
        return realSourceId;
    }

    public TopicClient setRealSourceName(String realSourceName) {
        this.realSourceName = realSourceName;
        return this;
    }

    public String getRealSourceName() {
        return realSourceName;
    }

    /**
     * Writes the same public field that Kotlin assigns directly, so both routes agree.
     */
    public TopicClient setSubjectId(String subjectId) {
        this.subjectId = subjectId;
        return this;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public TopicClient setRecordId(String recordId) {
        this.recordId = recordId;
        return this;
    }

    public String getRecordId() {
        return recordId;
    }

    /**
     * ExerciseFragment passes null here before each launch from its tab.
     */
    public TopicClient setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public String getProductId() {
        return productId;
    }

    public TopicClient setGradingstate(boolean gradingstate) {
        this.gradingstate = gradingstate;
        return this;
    }

    public boolean isGradingstate() {
        return gradingstate;
    }

    public TopicClient setTopScore(Integer topScore) {
        this.topScore = topScore;
        return this;
    }

    public Integer getTopScore() {
        return topScore;
    }
}
