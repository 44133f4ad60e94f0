/*
 * Declares the callbacks an SDK client extends to hear about projector connection success or
 * failure, notice events, portion mode changes, screen capture start results and presenter mode
 * changes. Each instance gets its own random UUID, and equality compares only that value.
 */
package jp.co.branevan.projector.sdkmanager;

import java.util.UUID;

public abstract class ProjectorListener {

    /**
     * プロジェクター コールバックコード
     */
    public enum ProjectorNoticeCode {
        CONNECTION_SUCCEED,                     // プロジェクター接続成功
        CONNECTION_CLOSED,                      // プロジェクター接続クローズ
        CONNECTION_EXCEED_MAX_LIMITS,           // クライアント接続最大数に達した
        CONNECTION_TIMEOUT,                     // 接続タイムアウト
        SET_NWPASSWORD_FAIL,                    // NW暗証番号設定失敗
        SET_NWPASSWORD_OK,                      // NW暗証番号設定OK
        SET_NWPASSWORD_INVALID,                 // NW暗証番号不整合
        MODERATOR_MODE_RUNNING,                 // モデレーターモード起動中
        MODERATOR_MODE_EXIT,                    // モデレーターモードを終了する
        PROJECTION_AUTHORITY,                   // プレゼンター権限を取得する
        PROJECTION_AUTHORITY_EXIT,              // プレゼンター権限を解放する
        MODERATOR_ALREADY                       // モデレーターを開始しました
    }
    /**
     * Generated once per instance and never reassigned, so it gives each listener a fixed identity
     * for equals.
     */
    private final UUID uuid = UUID.randomUUID();
    @Override
    public boolean equals(Object object) {
        // Returns false for null or for any object that is not a ProjectorListener, since
        // instanceof fails for both.
        if (!(object instanceof ProjectorListener)) {
            return false;
        }
        ProjectorListener projectorListener = (ProjectorListener)object;
        // Two listeners are equal only when their UUID strings match. With independently generated
        // random UUIDs, that in practice means the same instance.
        return  projectorListener.uuid.toString().equals(uuid.toString());
    }

    /**
     * プロジェクターへの接続に成功した時に呼び出されます。
     *
     * @param ipAddress プロジェクターのIPアドレス
     */
    public abstract void projectorConnectionEstablished(final String ipAddress);

    /**
     * プロジェクターへの接続に失敗した時または接続が切断された時に呼び出されます。
     *
     * @param ipAddress プロジェクターのIPアドレス
     */
    public abstract void projectorConnectionFailed(final String ipAddress);

    /**
     * プロジェクターのイベントが発生した時に呼び出されます。
     *
     * @param ipAddress プロジェクターのIPアドレス
     * @param noticeCode コールバックコード {@link ProjectorNoticeCode}
     */
    public abstract void projectorNotice(final String ipAddress ,final ProjectorNoticeCode noticeCode);

    /**
     * プロジェクタモードが変更された時に呼び出されます
     *
     * @param inPortionMode ポーションモード
     */
    public abstract void updatePortionMode(final int inPortionMode);

    /**
     * スクリーンキャプチャ開始の結果
     *
     * @param nRet 結果
     */
    public abstract void startCaptureResult(final int nRet);

    /**
     * プレゼンターモードの状態が変化した時に呼び出されます
     *
     * @param isOnPresenterMode プレゼンターモードの状態
     */
    public abstract void updatePresenterMode(final boolean isOnPresenterMode);

}
