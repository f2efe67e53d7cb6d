/*
 * Stand-in for GridData of wangchenyan's Chart library (me.wcy.chart), which no registry here
 * serves: one group of a bar chart, a title and its entries (colour and value; the BarChart
 * stand-in draws no legend, so an entry's caption is not kept).
 */
package me.wcy.chart.data;

public class GridData {

    private final String title;
    private final Entry[] entries;

    public GridData(String title, Entry[] entries) {
        this.title = title;
        this.entries = entries;
    }

    public String getTitle() {
        return title;
    }

    public Entry[] getEntries() {
        return entries;
    }

    public static class Entry {

        private final int color;
        private final float value;

        public Entry(int color, String desc, float value) {
            this.color = color;
            this.value = value;
        }

        public int getColor() {
            return color;
        }

        public float getValue() {
            return value;
        }
    }
}
