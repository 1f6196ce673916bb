/*
 * Shows a single text, passed in through the fragment's arguments, in a TextView.
 */
package ui.guoxue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zaldevel.guoxue.R;

public class FragmentStudyMemo extends Fragment {

    private String guoxueMemo;
    private TextView tvMemo;

    // The system rebuilds the fragment through this constructor; the text comes back from the arguments.
    public FragmentStudyMemo() {
    }

    /**
     * The text goes into the arguments because onCreateView reads it only from there, so it
     * survives recreation of the fragment.
     */
    public FragmentStudyMemo(String guoxueMemo) {
        this.guoxueMemo = guoxueMemo;
        Bundle args = new Bundle();
        args.putString("guoxueMemo", guoxueMemo);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        guoxueMemo = getArguments().getString("guoxueMemo");
        View v = inflater.inflate(R.layout.guoxue_fragmentmemo, container, false);
        tvMemo = v.findViewById(R.id.tvmemo);
        tvMemo.setText(guoxueMemo);
        return v;
    }
}
