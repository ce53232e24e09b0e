/*
 * Value object of an int id, a name and an int uri, with equality and hashing over all three
 * fields.
 */
package com.zalvobex.jolimark_invoice.bean;

public class MainInfo {
    private int id;
    private String name;
    private int uri;

    public MainInfo() {
    }

    public MainInfo(String name, int uri) {
        this.name = name;
        this.uri = uri;
    }


    public MainInfo(int id, String name, int uri) {
        this.id = id;
        this.name = name;
        this.uri = uri;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUri() {
        return uri;
    }

    public void setUri(int uri) {
        this.uri = uri;
    }

    @Override
    public int hashCode() {
        // Combines the fields with multiplier 31. For id 1, a null name and uri 5: 1, then 31*1+0
        // = 31, then 31*31+5 = 966.
        int result = id;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + uri;
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses a getClass comparison rather than instanceof, so a subclass instance never equals a
        // plain MainInfo.
        if (o == null || getClass() != o.getClass()) return false;

        MainInfo mainInfo = (MainInfo) o;

        if (id != mainInfo.id) return false;
        if (uri != mainInfo.uri) return false;
        // Two null names count as equal, which matches hashCode using 0 for a null name.
        return name != null ? name.equals(mainInfo.name) : mainInfo.name == null;

    }
}
