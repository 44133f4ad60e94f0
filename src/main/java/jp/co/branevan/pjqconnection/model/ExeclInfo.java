package jp.co.branevan.pjqconnection.model;

/**
 * A spreadsheet held by PJApplication.get/setExcelList. Nothing reads its content.
 */
public class ExeclInfo {
}
