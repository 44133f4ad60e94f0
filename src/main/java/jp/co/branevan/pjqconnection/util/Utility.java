/*
 * Static helpers for the app's device, image, file and document-list handling. The image helpers
 * decode, downsample, copy and scale pictures. The deletion helpers remove files and up to one
 * level of subfolders. The document helpers label, group and sort DocInfo lists by name, date or
 * type, and getDateSortPriority supplies both the date group and the ordering key. Projector state
 * is cached in viewStatus by getViewStatus and then read by isPower, isLanMode and isPJSlideshow,
 * so it must be filled before those are asked. The isCamaraStart flag makes isAppOnForeground
 * report true without querying the system.
 */
package jp.co.branevan.pjqconnection.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import jp.co.branevan.pjqconnection.R;
import jp.co.branevan.pjqconnection.application.PJApplication;
import jp.co.branevan.pjqconnection.model.DeviceInfo;
import jp.co.branevan.pjqconnection.model.DocInfo;
import jp.co.branevan.pjqconnection.setting.Constants;
import jp.co.branevan.pjqconnection.ui.activity.MainViewGroupActivity;
import jp.co.branevan.projectorcommand.PJRemoteControl;
import jp.co.branevan.projectorcommand.PJRemoteControlConstants;
import jp.co.branevan.projectorcommand.model.PJDevice;

public class Utility {

    /**
     * Target pixel length for the longer image edge when copyOrgPicture runs short of storage; for
     * example, a 2048-pixel-wide landscape image gives 2048 / 768 = 2.67, truncated to a sample
     * size of 2.
     */
    private static final float DEFAULT_HIGHT = 768.0f;

    /**
     * Declaration order is the sort order used by docSortByDate: each SECTION value comes just
     * before its ITEM value, so a group's header row sorts ahead of its documents, and today's
     * group comes first and the oldest last.
     */
    private enum DATE_SORT_PRIORITY_E {
        TODAY_SECTION,
        TODAY_ITEM,
        PREVIOUS_7DAY_SECTION,
        PREVIOUS_7DAY_ITEM,
        PREVIOUS_30DAY_SCTION,
        PREVIOUS_30DAY_ITEM,
        EARLIER_SECTION,
        EARLIER_ITEM
    }

    /**
     * Status map filled by getViewStatus from the remote-control query and read through the keys
     * "power", "inputSource" and "isSlideshow"; it stays null until the first query, and the
     * readers then answer false.
     */
    static private HashMap<String, Integer> viewStatus;

    /**
     * Process-wide flag, set and read only through setPresentMode and isPresentMode.
     */
    static private boolean isPresentMode = false;

    /**
     * When true, isAppOnForeground returns true at once without asking ActivityManager.
     */
    static private boolean isCamaraStart = false;


    /**
     * Copies ip, mac, type, panel and name into a new DeviceInfo; status is left at whatever
     * DeviceInfo starts with, and a null device gives null.
     */
    public static DeviceInfo convertToDeviceInfo(PJDevice device) {
        if (device == null) {
            return null;
        }
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setIp(device.getIp());
        deviceInfo.setMac(device.getMac());
        deviceInfo.setType(device.getType());
        deviceInfo.setPanel(device.getPanel());
        deviceInfo.setName(device.getName());
        return deviceInfo;
    }

    /**
     * gets Bitmap thumbnail by path
     *
     * @param imagePath  - image path
     * @param sampleSize inSampleSize
     * @return Bitmap
     */
    public static Bitmap getBitmapThumbnailByPath(final String imagePath, final int sampleSize) {
        Bitmap output = null;
        try (InputStream bitmapStream = new FileInputStream(imagePath)) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The decoder keeps only every Nth pixel in each direction, so a sample size of 4 on a
            // 4000x3000 file decodes to roughly 1000x750.
            options.inSampleSize = sampleSize;
            Bitmap temp = BitmapFactory.decodeStream(bitmapStream, null, options);
            // decodeStream returns null for data it cannot decode, and that is passed on as null.
            if (temp == null) {
                return null;
            }
            // Draws the decoded pixels into a fresh ARGB_8888 bitmap of the same size and recycles
            // the decoded one, so the caller always gets a bitmap in that config and must not hold
            // the temporary.
            output = Bitmap.createBitmap(Objects.requireNonNull(temp).getWidth(), temp.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            Canvas canvas = new Canvas(output);
            canvas.drawBitmap(temp, 0, 0, paint);
            temp.recycle();
        } catch (final IOException e) {
            Log.e("-->(v41)", "getBitmapFromDiskCache - " + e);
            return null;
        } catch (final OutOfMemoryError e) {
            Log.e("-->(v41)", "OutOfMemoryError - " + e);
            return null;
        }
        return output;
    }



    /*
     * <概要> オリジナル画像をコピーする
     */
    public static boolean copyOrgPicture(final String picPath, final String newFilePath) {
        long iFreeMege;
        int iInSampleSize;
        boolean bCopyRet;

        // The first decode only fills outWidth and outHeight without allocating pixels; the flag
        // must be cleared again, or the real decode below would also return no bitmap.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picPath, options);
        options.inJustDecodeBounds = false;
        // Free space on external storage in MiB: 50 or less aborts with false before reading the
        // image, 51 to 100 downsamples toward DEFAULT_HIGHT, and above 100 keeps full resolution.
        iFreeMege = Environment.getExternalStorageDirectory().getFreeSpace() / (1024 * 1024);
        if (iFreeMege <= 50) {
            return false;
        }
        iInSampleSize = 1;

        // The longer edge picks the divisor, and truncation keeps the result at or above 768
        // pixels: 3000x2000 gives 3000 / 768 = 3.9, so 3 (1000x667); 1500x4000 gives 5. Square
        // images take the first branch, and images under 768 on both edges keep 1.
        if (iFreeMege <= 100) {
            if (options.outWidth >= options.outHeight && options.outWidth >= DEFAULT_HIGHT) {
                iInSampleSize = (int) (options.outWidth / DEFAULT_HIGHT);
            } else if (options.outWidth <= options.outHeight && options.outHeight >= DEFAULT_HIGHT) {
                iInSampleSize = (int) (options.outHeight / DEFAULT_HIGHT);
            }
        }

        final File fSrcPicture = new File(picPath);
        // Source files of 25 MiB or more add one more step on top of any low-space reduction; for
        // example, a 30 MiB file with plenty of space decodes with a sample size of 2.
        if ((int) fSrcPicture.length() / (1024 * 1024) >= 25) {
            iInSampleSize++;
        }
        // RGB_565 uses two bytes per pixel and drops alpha, and the result is re-encoded as JPEG
        // at quality 100, so the copy is a re-encoded image rather than a byte-for-byte duplicate.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inSampleSize = iInSampleSize;
        final Bitmap bitmap = BitmapFactory.decodeFile(picPath, options);
        // A failed decode, a failed compress, or any exception while writing returns false after
        // logging; only a successful compress returns true.
        if (null != bitmap) {
            // 将处理过的图片写入指定的路径
            try (final FileOutputStream out = new FileOutputStream(newFilePath)) {
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    out.flush();
                    out.close();
                    bCopyRet = true;
                } else {
                    PJApplication.AppLog(63, "copyOrgPicture: bitmap.compress失敗", false);
                    bCopyRet = false;
                }
            } catch (final Exception e) {
                PJApplication.AppLog(63, "copyOrgPicture: Exception: " + e.getMessage(), true);
                bCopyRet = false;
            }
        } else {
            PJApplication.AppLog(63, "copyOrgPicture: bitmap is Null", false);
            bCopyRet = false;
        }
        return bCopyRet;
    }

    /**
     * 计算手指间的距离
     *
     * @param event
     * @return
     */
    public static float spacing(final MotionEvent event) {
        // Euclidean distance between pointers 0 and 1, so the event must carry at least two
        // pointers; touches at (0,0) and (3,4) give 5.
        final float x = event.getX(0) - event.getX(1);
        final float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Gets the width after zoom.
     *
     * @param screenOrientation screen orientation; 1 scales by parentWidth,
     *                          otherwise by parentHeight
     * @param parentWidth       parent View width
     * @param parentHeight      parent View height
     * @param originalBounds    the current bounds
     * @return the width after zoom.
     */
    public static int getEffectivePagesWidth(final int screenOrientation,
                                             final int parentWidth, final int parentHeight,
                                             final RectF originalBounds) {
         float scale;
        float originalWidth = originalBounds.width();
        float originalHeight = originalBounds.height();
        // One factor fits either the parent width (orientation 1) or the parent height and is
        // applied to both edges, keeping the aspect ratio: orientation 1, parent width 1080 and
        // bounds 540x800 give scale 2, so width 1080 here and height 1600 from the height method.
        scale = calculateScale(screenOrientation, parentWidth, parentHeight, originalWidth,
                originalHeight);

        return getScaledWidth(originalBounds, scale);
    }

    /**
     * Gets the height after zoom.
     *
     * @param screenOrientation screen orientation; 1 scales by parentWidth,
     *                          otherwise by parentHeight
     * @param parentWidth       parent View width
     * @param parentHeight      parent View height
     * @param originalBounds    the current bounds
     * @return the height after zoom.
     */
    public static int getEffectivePagesHeight(final int screenOrientation,
                                              final int parentWidth, final int parentHeight,
                                              final RectF originalBounds) {
        float scale;
        float originalWidth = originalBounds.width();
        float originalHeight = originalBounds.height();
        // Uses the same calculateScale as the width method, so paired calls with the same
        // arguments give dimensions from one factor.
        scale = calculateScale(screenOrientation, parentWidth, parentHeight, originalWidth,
                originalHeight);

        return getScaledHeight(originalBounds, scale);
    }

    /**
     * Gets the height after scaling.
     *
     * @param bounds the bounds to be scaled
     * @param scale  the scale factor
     * @return the scaled height
     */
    private static int getScaledHeight(final RectF bounds, final float scale) {
        // The int cast truncates toward zero, so 1.5 x 101 = 151.5 becomes 151.
        return (int) (scale * bounds.height());
    }

    /**
     * Gets the width after scaling.
     *
     * @param bounds the bounds to be scaled
     * @param scale  the scale factor
     * @return the scaled width
     */
    private static int getScaledWidth(final RectF bounds, final float scale) {
        // Same truncation as getScaledHeight, applied to the width.
        return (int) (scale * bounds.width());
    }

    /**
     * Float division, so a zero-sized original edge gives an infinite or NaN scale rather than an
     * exception.
     */
    private static float calculateScale(final int screenOrientation,
                                        final int parentWidth, final int parentHeight,
                                        final float originalWidth, final float originalHeight) {
        float result = screenOrientation == 1 ? parentWidth
                * 1f / originalWidth : parentHeight * 1f / originalHeight;
        return result;
    }


    /*
     * <概要> フォルダーを削除
     */
    public static void deleteFolder(final String sPath) throws IOException {
        // Plain files directly in sPath are removed here, and each subfolder goes to
        // deleteThFolder, which removes only that subfolder's own files; anything nested two
        // levels down stays, and its subfolder and sPath then remain.
        if (!TextUtils.isEmpty(sPath)) {
            File fRecord = new File(sPath);
            if (fRecord.isDirectory()) {
                for (File myFile : fRecord.listFiles()) {
                    if (myFile.isDirectory()) {
                        deleteThFolder(myFile.getAbsolutePath());
                    } else {
                        deleteMyFile(myFile.getAbsolutePath());
                    }
                }
            }
            // sPath itself is deleted only when a fresh listing is non-null and empty; a
            // non-directory path lists as null and is left alone. Delete results are only logged,
            // never thrown.
            File[] leftFiles = fRecord.listFiles();
            if (leftFiles != null && leftFiles.length == 0) {
                PJApplication.AppLog(100, "deleteFolder: file.delete = " + fRecord.delete(), false);
            }

        }
    }

    /*
     * <概要> フォルダーを削除
     */
    private static void deleteThFolder(final String sPath) throws IOException {
        // Removes only the plain files in this folder, leaving nested folders, and then deletes
        // the folder when nothing is left in it.
        if (!TextUtils.isEmpty(sPath)) {
            File fRecord = new File(sPath);
            if (fRecord.isDirectory()) {
                for (File myFile : Objects.requireNonNull(fRecord.listFiles())) {
                    if (!myFile.isDirectory()) {
                        deleteMyFile(myFile.getAbsolutePath());
                    }
                }
            }
            if (Objects.requireNonNull(fRecord.listFiles()).length == 0) {
                PJApplication.AppLog(100, "deleteThFolder: file.delete = " + fRecord.delete(), false);
            }
        }
    }

    /*
     * <概要> ファイルを削除
     */
    private static void deleteMyFile(final String sPath) throws IOException {
        // A file is deleted directly, while a directory is deleted only when already empty; the
        // outcome is written to the log only.
        if (!TextUtils.isEmpty(sPath)) {
            File fRecord = new File(sPath);
            if (!fRecord.isDirectory()) {
                PJApplication.AppLog(100, "deleteMyFile: file.delete1 = " + fRecord.delete(), false);
            } else {
                if (Objects.requireNonNull(fRecord.listFiles()).length == 0) {
                    PJApplication.AppLog(100, "deleteMyFile: file.delete2 = " + fRecord.delete(), false);
                }
            }
        }
    }

    /*
     * <概要> 画像をディスクから削除
     */
    public static void deletePictureOnDisk(final String docPath, final String fileName) {
        // Paths are built by plain concatenation, so docPath must end with a separator; the
        // picture and its copy under THUMBNAIL_PATH are each deleted only if they exist.
        File delFile = new File(docPath + fileName);
        if (delFile.exists()) {
            PJApplication.AppLog(100, "deleteMyFile: delFile.delete1 = " + delFile.delete(), false);
        }

        File subFile = new File(docPath + Constants.THUMBNAIL_PATH + fileName);
        if (subFile.exists()) {
            PJApplication.AppLog(100, "deleteMyFile: delFile.delete2 = " + subFile.delete(), false);
        }
    }


    /*
     * <概要> ドキュメント並び替え(name)
     */
    public static ArrayList<DocInfo> docSortByName(final ArrayList<DocInfo> docList) {
        // Sorts the given list in place and returns that same list; String.compareTo is
        // case-sensitive, so "B" sorts before "a".
        if (docList == null) {
            return null;
        }
        // sort by Alphabet(a-z)
        docList.sort((arg0, arg1) -> arg0.getFilename().compareTo(arg1.getFilename()));
        return docList;
    }

    /*
     * <概要> ドキュメント並び替え(date)
     */
    public static ArrayList<DocInfo> docSortByDate(Context context, final ArrayList<DocInfo> docList) {

        // Labels each document with its date group, appends a header-only entry (null filename)
        // for each of the four groups, then sorts so that every entry lands in its group.
        if (null == context || null == docList) {
            return null;
        }

        // Each flag starts true and is cleared once any document falls into that group; a
        // header-only entry is appended only for groups left with no documents.
        boolean addTodayHeader = true;
        boolean addPrevSevenHeader = true;
        boolean addPrevThirtyHeader = true;
        boolean addBeforeHeader = true;

        // 先按照发布时间分组
        for (DocInfo docInfo : docList) {
            // Header entries left in the list from an earlier call map to SECTION values, which no
            // case matches, so they pass through unchanged.
            DATE_SORT_PRIORITY_E priority = getDateSortPriority(docInfo, context);
            switch (priority) {
                case TODAY_ITEM:
                    docInfo.setmHeader(context.getResources().getString(R.string.today));
                    addTodayHeader = false;
                    break;
                case PREVIOUS_7DAY_ITEM:
                    docInfo.setmHeader(context.getResources().getString(R.string.last_week));
                    addPrevSevenHeader = false;
                    break;
                case PREVIOUS_30DAY_ITEM:
                    docInfo.setmHeader(context.getResources().getString(R.string.last_month));
                    addPrevThirtyHeader = false;
                    break;
                case EARLIER_ITEM:
                    docInfo.setmHeader(context.getResources().getString(R.string.more_than_lastMonth));
                    addBeforeHeader = false;
                    break;
            }
        }
        if (addTodayHeader) {
            DocInfo docInfo = new DocInfo();
            docInfo.setFilename(null);
            docInfo.setmHeader(context.getResources().getString(R.string.today));
            docList.add(docInfo);
        }
        if (addPrevSevenHeader) {
            DocInfo docInfo = new DocInfo();
            docInfo.setFilename(null);
            docInfo.setmHeader(context.getResources().getString(R.string.last_week));
            docList.add(docInfo);
        }
        if (addPrevThirtyHeader) {
            DocInfo docInfo = new DocInfo();
            docInfo.setFilename(null);
            docInfo.setmHeader(context.getResources().getString(R.string.last_month));
            docList.add(docInfo);
        }
        if (addBeforeHeader) {
            DocInfo docInfo = new DocInfo();
            docInfo.setFilename(null);
            docInfo.setmHeader(context.getResources().getString(R.string.more_than_lastMonth));
            docList.add(docInfo);
        }
        // 再按照名称排序
        docList.sort((arg0, arg1) -> {
            if (arg0.getFilename() != null && arg1.getFilename() != null) {
                if (getDateSortPriority(arg0, context).ordinal() >
                        getDateSortPriority(arg1, context).ordinal()) {
                    return 1;
                } else if (getDateSortPriority(arg0, context).ordinal() <
                        getDateSortPriority(arg1, context).ordinal()) {
                    return -1;
                } else {
                    return arg0.getFilename().compareTo(arg1.getFilename());
                }
            } else {
                return Integer.compare(getDateSortPriority(arg0, context).ordinal(),
                        getDateSortPriority(arg1, context).ordinal());
            }
        });

        return docList;
    }

    /**
     * 获取DateSortPriority的值
     *
     * @param docInfo docInfo
     * @param context 上下文
     * @return priority
     */
    public static DATE_SORT_PRIORITY_E getDateSortPriority(DocInfo docInfo, Context context) {
        // An entry with no filename but a header maps to a SECTION value by matching the header
        // against the localized strings, and unmatched text becomes EARLIER_SECTION; every other
        // entry is classified by its added time.
        DATE_SORT_PRIORITY_E priority = DATE_SORT_PRIORITY_E.EARLIER_SECTION;
        if (docInfo.getFilename() == null && docInfo.getmHeader() != null) {
            if (docInfo.getmHeader().equals(
                    context.getResources().getString(R.string.today))) {
                priority = DATE_SORT_PRIORITY_E.TODAY_SECTION;
            } else if (docInfo.getmHeader().equals(
                    context.getResources().getString(R.string.last_week))) {
                priority = DATE_SORT_PRIORITY_E.PREVIOUS_7DAY_SECTION;
            } else if (docInfo.getmHeader().equals(
                    context.getResources().getString(R.string.last_month))) {
                priority = DATE_SORT_PRIORITY_E.PREVIOUS_30DAY_SCTION;
            } else {
                priority = DATE_SORT_PRIORITY_E.EARLIER_SECTION;
            }
        } else {
            // "Today" means the same year, month and day from the Date getters, which use the
            // default time zone; otherwise whole days come from integer division, so 7 days 23
            // hours counts as 7 (last week), 8 days as last month, and 31 days as earlier.
            Date currentDate = new Date(System.currentTimeMillis());
            int currentDateYear = currentDate.getYear();
            int currentDateMonth = currentDate.getMonth();
            int currentDateDay = currentDate.getDate();

            int docAddedTimeYear = docInfo.getAddedTime().getYear();
            int docAddedTimeMonth = docInfo.getAddedTime().getMonth();
            int docAddedTimeDay = docInfo.getAddedTime().getDate();
            if (docAddedTimeYear == currentDateYear &&
                    docAddedTimeMonth == currentDateMonth && docAddedTimeDay == currentDateDay) {
                priority = DATE_SORT_PRIORITY_E.TODAY_ITEM;
            } else if ((currentDate.getTime() -
                    docInfo.getAddedTime().getTime()) / 1000 / 3600 / 24 <= 7) {
                priority = DATE_SORT_PRIORITY_E.PREVIOUS_7DAY_ITEM;
            } else if ((currentDate.getTime() -
                    docInfo.getAddedTime().getTime()) / 1000 / 3600 / 24 <= 30) {
                priority = DATE_SORT_PRIORITY_E.PREVIOUS_30DAY_ITEM;
            } else {
                priority = DATE_SORT_PRIORITY_E.EARLIER_ITEM;
            }
        }
        return priority;
    }

    /*
     * <概要> ドキュメント並び替え(type)
     */
    public static ArrayList<DocInfo> docSortByType(Context context, final ArrayList<DocInfo> docList) {
        if (null == context || null == docList) {
            return null;
        }
        // 先按照文档类型分组
        for (DocInfo docInfo : docList) {
            // Types matching "pdf" in any letter case get the pdfView header and all others get
            // txtView; unlike the date sort, no header-only entries are added.
            if (docInfo.getdocType().equalsIgnoreCase("pdf")) {
                docInfo.setmHeader(context.getResources().getString(R.string.pdfView));
            } else {
                docInfo.setmHeader(context.getResources().getString(R.string.txtView));
            }
        }

        // sort by docType(non-pdf first, then pdf), then by name
        docList.sort((arg0, arg1) -> {
            if (arg0.getdocType().equalsIgnoreCase("pdf") && !arg1.getdocType().equalsIgnoreCase("pdf")) {
                return 1;
            } else if (!arg0.getdocType().equalsIgnoreCase("pdf") && arg1.getdocType().equalsIgnoreCase("pdf")) {
                return -1;
            } else {
                return arg0.getFilename().compareTo(arg1.getFilename());
            }
        });

        return docList;
    }

    /*
     * <概要> テストデバイスをアップデート
     */
    public static void updateTestDevice(Context context, DeviceInfo curDelDeviceInfo) {
        // Status codes match those set in contrastDeviceStatus: 2 when the currently connected
        // device has the dashed address; otherwise 1 in test mode and 0 outside it, which also
        // covers no connected device.
        DeviceInfo eProjecter = ((PJApplication) context.getApplicationContext()).getCurConnectDevice();
        if (null != eProjecter) {
            if (eProjecter.getIp().equals("---.---.---.---")) {
                curDelDeviceInfo.setStatus(2);
            } else {
                if (!((PJApplication) context.getApplicationContext()).getConfiguration().isTestMode()) {
                    curDelDeviceInfo.setStatus(0);
                } else {
                    curDelDeviceInfo.setStatus(1);
                }
            }
        } else {
            if (!((PJApplication) context.getApplicationContext()).getConfiguration().isTestMode()) {
                curDelDeviceInfo.setStatus(0);
            } else {
                curDelDeviceInfo.setStatus(1);
            }
        }
    }

    /*
     * <概要> デバイスリストを比較，デバイスステータスを変更
     */
    public static void contrastDeviceStatus(Context context, List<DeviceInfo> tmpDIList, ArrayList<DeviceInfo> curDIList) {
        // With an empty scan result, every stored device goes to 0 except the dashed-address
        // entry, whose status comes from updateTestDevice.
        if (0 == tmpDIList.size()) {
            for (DeviceInfo curDelDeviceInfo : curDIList) {
                if (curDelDeviceInfo.getIp().equals("---.---.---.---")) {
                    updateTestDevice(context, curDelDeviceInfo);
                } else {
                    curDelDeviceInfo.setStatus(0);
                }
            }
        } else {
            for (int iCount = 0; iCount < curDIList.size(); iCount++) {
                DeviceInfo curDelDeviceInfo = curDIList.get(iCount);
                if (!curDelDeviceInfo.getIp().equals("---.---.---.---")) {
                    // Each stored device is looked up by IP in the scan list: a match sets 1, or 2
                    // when it is the connected device, and no match sets 0.
                    int iDelPos = -1;
                    for (int iTmp = 0; iTmp < tmpDIList.size(); iTmp++) {
                        if (tmpDIList.get(iTmp).getIp().equals(curDelDeviceInfo.getIp())) {
                            iDelPos = iTmp;
                            curDelDeviceInfo.setStatus(1);
                            if (null != ((PJApplication) context.getApplicationContext()).getCurConnectDevice()) {
                                if (curDelDeviceInfo.getIp()
                                        .equals(((PJApplication) context.getApplicationContext()).getCurConnectDevice().getIp())) {
                                    curDelDeviceInfo.setStatus(2);
                                }
                            }
                            break;
                        }
                    }
                    if (-1 != iDelPos) {
                        // remove(int) drops the matched entry by position, so the caller's
                        // tmpDIList is consumed as it is matched, and what remains afterwards are
                        // scanned devices not in curDIList.
                        tmpDIList.remove(iDelPos);
                    } else {
                        curDelDeviceInfo.setStatus(0);
                    }
                } else {
                    updateTestDevice(context, curDelDeviceInfo);
                }
            }
        }

        ((PJApplication) context.getApplicationContext()).setDeviceList(curDIList);
    }

    /*
     * <概要> Webviewのアドレス判断
     */
    public static boolean checkWebAvailable(Resources res, String address) {
        // Null, or an address equal to the url_not_found string once every space is removed from
        // both, gives false; anything else gives true.
        if (address == null) {
            return false;
        } else if (address.replace(" ", "")
                .equals(res.getString(R.string.url_not_found).replace(" ", ""))) {
            return false;
        } else {
            return true;
        }
    }

    /*
     * <概要> プロジェクターステータス取得
     */
    public static void getViewStatus(String curProjectorIP) {
        // Each call builds a new PJRemoteControl and replaces the cached map; the dashed address
        // skips the query and keeps whatever map was cached before.
        if (!curProjectorIP.equals("---.---.---.---")) {
            PJRemoteControl connect = new PJRemoteControl(curProjectorIP, "");
            viewStatus = connect.getPJViewStatus();
        }
    }

    /*
     * <概要> プロジェクターがオンかどうかを判断
     */
    public static boolean isPower() {
        if (viewStatus == null) {
            return false;
        }

        try {
            // Unboxing a missing key throws NullPointerException, which is caught and logged, so a
            // missing key counts as off; the value is compared with the POWER_ON ordinal.
            int power = viewStatus.get("power");
            return power == PJRemoteControlConstants.POWER_VALUE_E.POWER_ON.ordinal();
        } catch (Exception ex) {
            Log.e("Utility", "isPower : " + ex.getMessage());
        }
        return false;
    }

    /*
     * <概要> プロジェクターはLANモードかどうか判断
     */
    public static boolean isLanMode() {
        if (viewStatus == null) {
            return false;
        }

        try {
            // Same pattern as isPower: the input-source value must equal the ordinal of
            // INPUT_SOURCE_LAN.
            int input = viewStatus.get("inputSource");
            return input == PJRemoteControlConstants.INPUT_SOURCE_VALUE_E.INPUT_SOURCE_LAN.ordinal();
        } catch (Exception ex) {
            Log.e("Utility", "isLanMode : " + ex.getMessage());
        }
        return false;
    }

    /*
     * <概要> プロジェクターはスライドショーモードかどうか判断
     */
    public static boolean isPJSlideshow() {
        if (viewStatus == null) {
            return false;
        }

        try {
            // Only the value 1 means slideshow; a missing key is logged and gives false.
            int slideshow = viewStatus.get("isSlideshow");
            return slideshow == 1;
        } catch (Exception ex) {
            Log.e("Utility", "isPJSlideshow : " + ex.getMessage());
        }
        return false;
    }

    /*
     * <概要> uriを変換
     */
    public static String convertToLocalUri(final String uri) {
        return uri.substring(uri.indexOf("file://") + "file://".length()).replace("%20", " ");
    }


    /**
     * プレゼンテーションモードかどうかを取得する
     *
     * @return true:プレゼンテーションモード,false:その他モード
     */
    public static boolean isPresentMode() {
        return isPresentMode;
    }

    /**
     * プレゼンテーションモードを設定する
     *
     * @param presentMode true:プレゼンテーションモード
     */
    public static void setPresentMode(boolean presentMode) {
        // The flag is static, so the setting is shared by every caller in the process.
        isPresentMode = presentMode;
    }

    public static boolean isCamaraStart() {
        return isCamaraStart;
    }

    /**
     * Setting true makes isAppOnForeground return true until it is cleared again.
     */
    public static void setCamaraStart(boolean camaraStart) {
        isCamaraStart = camaraStart;
    }

    // 文書ファイルをコピー
    public static void copyDocuments(String path) {
        // Copies the file byte for byte into Constants.DOC_PATH under its own name, creating that
        // directory first and overwriting a file of the same name; failures are only printed.
        PJApplication.AppLog(50, "Utility copyDocuments: path = " + path, false);
        File file = new File(path);
        new File(Constants.DOC_PATH).mkdirs();
        try (InputStream is = new FileInputStream(path);
             FileOutputStream fos = new FileOutputStream(new File(Constants.DOC_PATH + file.getName()))) {
            byte[] buffer = new byte[1024];
            int count;
            // read returns -1 only at end of stream; each chunk of up to 1024 bytes is written
            // with its real count.
            while ((count = is.read(buffer)) > -1) {
                fos.write(buffer, 0, count);
            }
            fos.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Same copy loop to any target path; it returns false on an IOException and true otherwise.
     */
    public static boolean copyDocuments(String orgPath, String copyPath) {
        try (InputStream is = new FileInputStream(orgPath);
             FileOutputStream fos = new FileOutputStream(new File(copyPath))) {
            byte[] buffer = new byte[1024];
            int count;
            while ((count = is.read(buffer)) > -1) {
                fos.write(buffer, 0, count);
            }
            fos.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * Reports true when the camera flag is set, or when a running process named after this package
     * has foreground importance.
     */
    public static boolean isAppOnForeground(Context context) {
        if (isCamaraStart) {
            return true;
        }

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = Objects.requireNonNull(activityManager).getRunningAppProcesses();
        // getRunningAppProcesses can return null, and that is treated as not in the foreground.
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }


    /**
     * A view with zero width or height gives null.
     */
    public static Bitmap loadBitmapFromView(final View v) {
        Bitmap b = null;
        // 获得视图的实际高度
        if (v.getWidth() > 0 && v.getHeight() > 0) {
            // A landscape view gets a bitmap of its own size; any other view gets one sized from
            // MainViewGroupActivity.NavBar_Width and NavBar_Height.
            if (v.getWidth() > v.getHeight()) {
                b = Bitmap.createBitmap(v.getWidth(),
                        v.getHeight(), Bitmap.Config.ARGB_8888);
            } else {
                b = Bitmap.createBitmap(MainViewGroupActivity.NavBar_Width,
                        MainViewGroupActivity.NavBar_Height, Bitmap.Config.ARGB_8888);
            }
            Canvas c = new Canvas(b);
            // The background, or black when there is none, is painted first so the view's own
            // drawing lands on an opaque base.
            Drawable backGround = v.getBackground();
            if (backGround != null) {
                backGround.draw(c);
            } else {
                c.drawColor(Color.BLACK);
            }
            v.draw(c);
            return b;
        } else {
            return null;
        }
    }


    /**
     * Copies the highest-numbered expansion file to PDF_SERVICE_PATH; when none is found the empty
     * name gives false without copying.
     */
    public static boolean copyPdfServiceAuto() {
        String ObbFileName = getObbFileName();
        if (!ObbFileName.equals("")) {
            return copyDocuments(ObbFileName, Constants.PDF_SERVICE_PATH);
        } else {
            return false;
        }
    }

    /**
     * Fires ACTION_VIEW with a file Uri and the package-archive MIME type, handing the file to
     * whatever activity handles that type.
     */
    public static void installPdfService(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(filePath)),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }


    /**
     * Scans EXPANSION_FILE_PATH for plain files containing "main." and reads the integer up to the
     * next dot: "main.12.x.obb" gives 12. The highest version wins and the name is rebuilt with a
     * fixed suffix.
     */
    public static String getObbFileName() {
        File[] fileList;
        File myfile = new File(Constants.EXPANSION_FILE_PATH);

        fileList = myfile.listFiles();
        int fileCount = fileList == null ? 0 : fileList.length;
        int maxVersion = -1;

        if (fileCount > 0) {
            for (File filex : fileList) {
                if (filex.isFile()) {
                    String fname = filex.getName();
                    int i = fname.indexOf("main.");
                    if (i >= 0) {
                        i += 5;
                        if (i < fname.length()) {
                            try {
                                String verStr = fname.substring(i);
                                int verdotpos = verStr.indexOf(".");
                                if (verdotpos >= 0 && verdotpos < verStr.length()) {
                                    int ver = Integer.parseInt(verStr.substring(0, verdotpos));
                                    if (ver > maxVersion) {
                                        maxVersion = ver;
                                    }
                                }
                            } catch (Exception ex) {
                                // Names whose version text is not an integer are logged and
                                // skipped without affecting the others.
                                Log.e("-->(v)", "getObbFileName : " + ex.getMessage());
                            }
                        }
                    }
                }
            }
        }

        String obbFileName = "";
        // maxVersion stays -1 when the folder is missing, empty or has no parsable name, and the
        // method then returns the empty string.
        if (maxVersion >= 0) {
            obbFileName = Constants.EXPANSION_FILE_PATH + "main." + maxVersion + ".jp.co.branevan.pjqconnection.obb";
        }

        return obbFileName;
    }

}
