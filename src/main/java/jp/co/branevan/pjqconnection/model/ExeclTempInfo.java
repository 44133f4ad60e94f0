/*
 * Public fields pairing two row and two column numbers with a size and a uri.
 */
package jp.co.branevan.pjqconnection.model;

public class ExeclTempInfo {
    public int row1;
    public int row2;
    public int col1;
    public int col2;
    public float height;
    public float width;
    public String uri;
}
