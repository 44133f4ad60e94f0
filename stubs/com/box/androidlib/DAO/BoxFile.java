/*
 * Stands in for com.box.androidlib.DAO.BoxFile (the Box cloud library, not served): only a field
 * type of DocInfo, which nothing sets or reads.
 */
package com.box.androidlib.DAO;

/**
 * A file in a Box account (no members are used).
 */
public class BoxFile {
}
