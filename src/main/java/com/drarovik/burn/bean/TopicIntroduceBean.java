package com.drarovik.burn.bean;

import java.io.Serializable;

public class TopicIntroduceBean implements Serializable {
}
