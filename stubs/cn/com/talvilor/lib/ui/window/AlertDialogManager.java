/* Stand-in for the maker's library class cn.com.talvilor.lib.ui.window.AlertDialogManager:
 * builds and shows android.app.AlertDialogs from argument objects. */
package cn.com.talvilor.lib.ui.window;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListAdapter;

/**
 * Shows message, custom-view, single-choice and list dialogs. Each show method shows the dialog
 * at once; a button or list listener left null just closes it.
 */
public final class AlertDialogManager {

    private AlertDialogManager() {
    }

    /**
     * Settings every dialog has: closing on an outside touch (default true) and the window size
     * (default: the platform's).
     */
    public static class BaseDialogArgs {
        /** Size value for "as big as the content". */
        public static final int LAYOUT_WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;
        /** Size value for "the platform's default". */
        private static final int LAYOUT_DEFAULT = Integer.MIN_VALUE;

        boolean canceledOnTouchOutside = true;
        int width = LAYOUT_DEFAULT;
        int height = LAYOUT_DEFAULT;

        public void setCanceledOnTouchOutside(boolean cancel) {
            canceledOnTouchOutside = cancel;
        }

        /** Window width in pixels, or LAYOUT_WRAP_CONTENT. */
        public void setWidth(int width) {
            this.width = width;
        }

        /** Window height in pixels, or LAYOUT_WRAP_CONTENT. */
        public void setHeight(int height) {
            this.height = height;
        }
    }

    /**
     * Title, message and buttons of a message dialog. Text ids of 0 are not shown.
     */
    public static class MessageDialogArgs extends BaseDialogArgs {
        String title;
        String message;
        int messageId;
        int positiveTextId;
        int negativeTextId;
        String negativeText;
        DialogInterface.OnClickListener positiveListener;
        DialogInterface.OnClickListener negativeListener;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setMessage(int resId) {
            messageId = resId;
        }

        public void setPositiveText(int resId) {
            positiveTextId = resId;
        }

        public void setNegativeText(int resId) {
            negativeTextId = resId;
        }

        public void setNegativeText(String text) {
            negativeText = text;
        }

        public void setPositiveListener(DialogInterface.OnClickListener listener) {
            positiveListener = listener;
        }

        public void setNegativeListener(DialogInterface.OnClickListener listener) {
            negativeListener = listener;
        }
    }

    /**
     * A radio list: items as strings, as an array resource (itemsId) or as an adapter, the checked
     * row, a listener told of each row tap (which = row), and an OK and a Cancel button.
     */
    public static class SingleChoiceDialogArgs extends BaseDialogArgs {
        String title;
        String[] items;
        int itemsId;
        ListAdapter adapter;
        int checkedItem = -1;
        int positiveTextId;
        DialogInterface.OnClickListener itemListener;
        DialogInterface.OnClickListener positiveListener;
        DialogInterface.OnClickListener negativeListener;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setItems(String[] items) {
            this.items = items;
        }

        /** An array resource of the items; 0 for none. */
        public void setItemsId(int itemsId) {
            this.itemsId = itemsId;
        }

        public void setListAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        public void setCheckedItem(int checkedItem) {
            this.checkedItem = checkedItem;
        }

        public void setItemListener(DialogInterface.OnClickListener listener) {
            itemListener = listener;
        }

        public void setPositiveText(int resId) {
            positiveTextId = resId;
        }

        public void setPositiveListener(DialogInterface.OnClickListener listener) {
            positiveListener = listener;
        }

        public void setNegativeListener(DialogInterface.OnClickListener listener) {
            negativeListener = listener;
        }
    }

    /**
     * A plain list: a tap on a row calls the item listener (which = row) and closes the dialog;
     * one button below.
     */
    public static class SimpleListViewDialogArgs extends BaseDialogArgs {
        String[] items;
        int positiveTextId;
        DialogInterface.OnClickListener itemListener;
        DialogInterface.OnClickListener positiveListener;

        public void setItems(String[] items) {
            this.items = items;
        }

        public void setItemListener(DialogInterface.OnClickListener listener) {
            itemListener = listener;
        }

        public void setPositiveText(int resId) {
            positiveTextId = resId;
        }

        public void setPositiveListener(DialogInterface.OnClickListener listener) {
            positiveListener = listener;
        }
    }

    /**
     * Shows a message dialog with only the positive button.
     */
    public static AlertDialog showOneButtonMessageDialog(Context context, MessageDialogArgs args) {
        return show(messageBuilder(context, args), args);
    }

    /**
     * Shows a message dialog with the positive and the negative button.
     */
    public static AlertDialog showTwoButtonMessageDialog(Context context, MessageDialogArgs args) {
        AlertDialog.Builder builder = messageBuilder(context, args);
        if (args.negativeText != null) {
            builder.setNegativeButton(args.negativeText, args.negativeListener);
        } else if (args.negativeTextId != 0) {
            builder.setNegativeButton(args.negativeTextId, args.negativeListener);
        }
        return show(builder, args);
    }

    /**
     * Shows a dialog whose whole content is the given layout; find its views with
     * dialog.findViewById. The dialog has no buttons of its own.
     */
    public static AlertDialog showCustomViewDialog(Context context, BaseDialogArgs args, int layoutResId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(layoutResId);
        return show(builder, args);
    }

    /**
     * Shows a single-choice dialog; row taps keep it open, its buttons close it.
     */
    public static AlertDialog showSingleChoiceDialog(Context context, SingleChoiceDialogArgs args) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (args.title != null) {
            builder.setTitle(args.title);
        }
        if (args.adapter != null) {
            builder.setSingleChoiceItems(args.adapter, args.checkedItem, args.itemListener);
        } else if (args.items != null) {
            builder.setSingleChoiceItems(args.items, args.checkedItem, args.itemListener);
        } else if (args.itemsId != 0) {
            builder.setSingleChoiceItems(args.itemsId, args.checkedItem, args.itemListener);
        }
        if (args.positiveTextId != 0) {
            builder.setPositiveButton(args.positiveTextId, args.positiveListener);
        }
        builder.setNegativeButton(android.R.string.cancel, args.negativeListener);
        return show(builder, args);
    }

    /**
     * Shows a list dialog; a row tap calls the item listener and closes it.
     */
    public static AlertDialog showSimpleListViewDialog(Context context, SimpleListViewDialogArgs args) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setItems(args.items, args.itemListener);
        if (args.positiveTextId != 0) {
            builder.setPositiveButton(args.positiveTextId, args.positiveListener);
        }
        return show(builder, args);
    }

    private static AlertDialog.Builder messageBuilder(Context context, MessageDialogArgs args) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (args.title != null) {
            builder.setTitle(args.title);
        }
        if (args.message != null) {
            builder.setMessage(args.message);
        } else if (args.messageId != 0) {
            builder.setMessage(args.messageId);
        }
        if (args.positiveTextId != 0) {
            builder.setPositiveButton(args.positiveTextId, args.positiveListener);
        }
        return builder;
    }

    private static AlertDialog show(AlertDialog.Builder builder, BaseDialogArgs args) {
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(args.canceledOnTouchOutside);
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null && (args.width != BaseDialogArgs.LAYOUT_DEFAULT
                || args.height != BaseDialogArgs.LAYOUT_DEFAULT)) {
            WindowManager.LayoutParams lp = window.getAttributes();
            if (args.width != BaseDialogArgs.LAYOUT_DEFAULT) {
                lp.width = args.width;
            }
            if (args.height != BaseDialogArgs.LAYOUT_DEFAULT) {
                lp.height = args.height;
            }
            window.setAttributes(lp);
        }
        return dialog;
    }
}
