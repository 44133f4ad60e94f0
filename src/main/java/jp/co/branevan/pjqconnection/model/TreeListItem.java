package jp.co.branevan.pjqconnection.model;

/**
 * Type of the unused items field of TabSettingActivity.
 */
public class TreeListItem {
}
