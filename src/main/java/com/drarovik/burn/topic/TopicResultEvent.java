package com.drarovik.burn.topic;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/** The graded result of one session: the submit reply's data, completed by TopicActivity. */
public class TopicResultEvent implements Serializable {
    public int status;
    public String msg;
    public String record_id;
    public Integer correct_num;
    public Integer completion_num;
    public long use_time;
    public Double score;
    /** The best score of this paper or practice among all users, shown as 全站最高 on the report. */
    public Integer top_score;
    public boolean isScore;
    /** Each answer handed in with the server's verdict: id, answer, correct ("true" or "false"). */
    public List<Map<String, String>> answers;
    public List<ReportBean> reportBeans;
    public List<Know> knows;

    public static class ReportBean implements Serializable {
        public Double score;
        public Double rate;
    }

    /** A knowledge point of the report. */
    public static class Know implements Serializable {
        public String name;
        public Double rate;
        public int correct;
        public int total;
    }
}
