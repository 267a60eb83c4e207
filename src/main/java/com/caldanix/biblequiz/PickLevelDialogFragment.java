/*
 * A dialog of four avatar images that lets the user pick a level for one team. A click maps the
 * tapped image to one of the level codes, passes it with the team number to the listener, and then
 * dismisses the dialog. The caller sets the team number and the listener before showing it. The
 * number survives recreation through the saved state, while the listener must be set again.
 */
package com.caldanix.biblequiz;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.caldanix.biblequiz.util.SoundManager;

public class PickLevelDialogFragment extends DialogFragment implements View.OnClickListener
{
    /**
     * Level codes handed to the listener, in the range 0 to 3.
     */
    public final static int MAN = 0;
    public final static int WOMAN = 1;
    public final static int BOY = 2;
    public final static int GIRL = 3;

    interface PickLevelDialogListener
    {
        void onLevelSelected(int teamNumber, int level);
    }

    @Override
    public void onClick(View view)
    {
        // The click sound plays for any view this listener is attached to, before the id is
        // checked.
        SoundManager.playButton(getContext());

        // The listener must be set before any image is tapped; ids outside these four leave the
        // dialog open.
        switch (view.getId())
        {
            case R.id.imageMan:
                mListener.onLevelSelected(teamNumber, MAN);
                dismiss();
                break;
            case R.id.imageGirl:
                mListener.onLevelSelected(teamNumber, GIRL);
                dismiss();
                break;
            case R.id.imageBoy:
                mListener.onLevelSelected(teamNumber, BOY);
                dismiss();
                break;
            case R.id.imageWoman:
                mListener.onLevelSelected(teamNumber, WOMAN);
                dismiss();
                break;
        }
    }

    public void setTeamNumber(int number)
    {
        teamNumber = number;
    }

    @Override
    public void onResume()
    {
        // The window is resized on every resume, using pixel sizes taken from dimension resources.
        int width = getResources().getDimensionPixelSize(R.dimen.avatar_dialog_width);
        int height = getResources().getDimensionPixelSize(R.dimen.avatar_dialog_height);

        getDialog().getWindow().setLayout(width, height);

        super.onResume();
    }

    public void setOnAvatarClickListener(PickLevelDialogListener listener)
    {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // A dialog recreated after rotation takes its team number back from the saved state.
        if (savedInstanceState != null)
        {
            teamNumber = savedInstanceState.getInt("TeamNumber");
        }

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent because the AlertDialog supplies the container once the view
        // is set.
        View view = inflater.inflate(R.layout.select_level_dialog, null);
        builder.setView(view);

        view.findViewById(R.id.imageMan).setOnClickListener(this);
        view.findViewById(R.id.imageWoman).setOnClickListener(this);
        view.findViewById(R.id.imageBoy).setOnClickListener(this);
        view.findViewById(R.id.imageGirl).setOnClickListener(this);

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreateDialog reads back.
        outState.putInt("TeamNumber", teamNumber);
    }

    /**
     * These plain fields are set by the caller after construction. The team number is kept in the
     * instance state, and the setup screen sets the listener again when it is recreated.
     */
    int teamNumber;
    PickLevelDialogListener mListener;
}
