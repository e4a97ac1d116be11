/*
 * A question bank for sale: id, name, price, question count and paper total, all strings with
 * getters only. It is Serializable, so it can be handed between screens in a Bundle.
 */
package com.drarovik.burn.bean;

import java.io.Serializable;

public class QuestionBankResult implements Serializable {
    private String id;
    private String name;
    private String price;
    private String item_num;
    private String papertotal;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getItem_num() {
        return item_num;
    }

    public String getPapertotal() {
        return papertotal;
    }
}
