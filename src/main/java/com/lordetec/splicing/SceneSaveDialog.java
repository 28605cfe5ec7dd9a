/*
 * Builds a scene name and index dialog from values set through chained setters. create() inflates
 * dialog_scene_save, copies the title, name, index and index visibility into its views, and wires
 * both buttons to the stored listeners. The Builder keeps the two EditTexts of the last dialog it
 * made. So getSceneName and getSceneIndex only work after create(), usually from inside a button
 * listener, and they return whatever is typed at that moment.
 */
package com.lordetec.splicing;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Dialog that asks for a scene's name and index. The Builder keeps what was set, create() makes
 * a dialog from it, and getSceneName/getSceneIndex read what the user typed in the last one made.
 */
public class SceneSaveDialog extends Dialog {

    public SceneSaveDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private String title = "";
        private String sceneName = "";
        private String sceneIndex = "";
        /**
         * VISIBLE by default. Callers pass View.GONE to hide the index field, as the rename dialog
         * does.
         */
        private int indexVisibility = View.VISIBLE;
        private String positiveText = "";
        private String negativeText = "";
        /**
         * Either listener may stay null, and its button then does nothing when pressed.
         */
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * These are set only by create(). Until then both are null, so the two getters need
         * create() to have run first.
         */
        private EditText nameEdit;
        private EditText indexEdit;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setSceneName(String sceneName) {
            this.sceneName = sceneName;
            return this;
        }

        public Builder setSceneIndex(String sceneIndex) {
            this.sceneIndex = sceneIndex;
            return this;
        }

        public Builder setIndexVisibility(int visibility) {
            this.indexVisibility = visibility;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public String getSceneName() {
            return nameEdit.getText().toString();
        }

        public String getSceneIndex() {
            return indexEdit.getText().toString();
        }

        public SceneSaveDialog create() {
            final SceneSaveDialog dialog = new SceneSaveDialog(context);
            dialog.setContentView(R.layout.dialog_scene_save);
            ((TextView) dialog.findViewById(R.id.scene_dialog_title)).setText(title);
            nameEdit = dialog.findViewById(R.id.scene_dialog_name);
            nameEdit.setText(sceneName);
            indexEdit = dialog.findViewById(R.id.scene_dialog_index);
            indexEdit.setText(sceneIndex);
            indexEdit.setVisibility(indexVisibility);
            bindButton(dialog, R.id.scene_dialog_positive, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, R.id.scene_dialog_negative, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        /**
         * Looks the button up in the given dialog and sets its label. A click then reports the
         * dialog and the which constant (BUTTON_POSITIVE or BUTTON_NEGATIVE) to the listener, as a
         * DialogInterface.OnClickListener expects. Nothing here dismisses the dialog, so that is
         * left to the listener.
         */
        private void bindButton(final SceneSaveDialog dialog, int id, String text,
                                final DialogInterface.OnClickListener listener, final int which) {
            Button button = dialog.findViewById(id);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
        }
    }
}
