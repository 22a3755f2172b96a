/*
 * Holds only the picture URLs of a good's article; the getter returns the stored list itself, not
 * a copy.
 */
package com.ixtetia.international.bean;

import java.util.List;

public class GoodArticle {
    private List<String> contextPics;

    public List<String> getContextPics() {
        return contextPics;
    }

    public void setContextPics(List<String> contextPics) {
        this.contextPics = contextPics;
    }
}
