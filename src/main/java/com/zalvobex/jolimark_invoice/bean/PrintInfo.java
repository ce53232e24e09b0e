/*
 * Pairs an id and a name with a map from Integer keys to PointF points, and supports Java
 * serialization. Default serialization covers id and name. The custom writeObject and readObject
 * then handle the point map as a HashMap of float arrays.
 */
package com.zalvobex.jolimark_invoice.bean;

import android.graphics.PointF;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PrintInfo implements Serializable {

    // PointF is not Serializable: writeObject and readObject carry each point as its x and y.
    private transient Map<Integer, PointF> mPointF;

    private int id;
    private String name;


    public PrintInfo() {
    }

    public PrintInfo(String name, Map<Integer, PointF> mPointF) {
        this.name = name;
        this.mPointF = mPointF;
    }

    public PrintInfo(int id, Map<Integer, PointF> mPointF) {
        this.id = id;
        this.mPointF = mPointF;
    }

    public PrintInfo(int id, String name, Map<Integer, PointF> mPointF) {
        this.id = id;
        this.name = name;
        this.mPointF = mPointF;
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

    public Map<Integer, PointF> getPointF() {
        return mPointF;
    }

    public void setPointF(Map<Integer, PointF> pointF) {
        mPointF = pointF;
    }

    /**
     * Writes the default fields first and then the map, and readObject must read them in that same
     * order. A null map is written as null, so it comes back null rather than empty.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        HashMap<Integer, float[]> points = null;
        if (mPointF != null) {
            points = new HashMap<>();
            // Turns each value into a two-element array. Key 3 with point (10.5, 20) becomes 3 ->
            // {10.5f, 20f}.
            for (Map.Entry<Integer, PointF> e : mPointF.entrySet()) points.put(e.getKey(), new float[]{e.getValue().x, e.getValue().y});
        }
        out.writeObject(points);
    }

    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Reads the object that writeObject wrote after the default fields. The cast is unchecked,
        // which is why the warning is suppressed.
        HashMap<Integer, float[]> points = (HashMap<Integer, float[]>) in.readObject();
        if (points != null) {
            mPointF = new HashMap<>();
            // Always rebuilds a new HashMap, whatever Map type was first supplied. A sorted or
            // linked map therefore loses its ordering after a round trip.
            for (Map.Entry<Integer, float[]> e : points.entrySet()) mPointF.put(e.getKey(), new PointF(e.getValue()[0], e.getValue()[1]));
        }
    }

}
