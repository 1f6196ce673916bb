/*
 * Popup screen that lists the items received from the caller and closes on its button.
 * openStudyPop puts the list into the intent as a Serializable extra and starts the screen for a
 * result. initData reads the list back and gives it to a GuoxueChooseAdapter.
 */
package ui.guoxue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.guoxue.R;
import com.zaldevel.views.MyListView;

import data.adapter.GuoxueChooseAdapter;
import data.entity.XmlLangduList;

import java.io.Serializable;
import java.util.List;

public class StudyPopActivity extends BaseActivity {

    Button btnClose;
    MyListView lvDatalist;
    GuoxueChooseAdapter chooseAdapter;
    List<XmlLangduList> dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guoxue_studypop);

        initView();
        initClick();
        initData();
    }

    private void initView() {
        btnClose = findViewById(R.id.btnClose);
        lvDatalist = findViewById(R.id.lvDatalist);
    }

    private void initClick() {
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        // Unchecked cast; a missing "datalist" extra yields null, which is passed to the adapter
        // as is.
        dataList = (List<XmlLangduList>) intent.getSerializableExtra("datalist");
        chooseAdapter = new GuoxueChooseAdapter(this, dataList);
        lvDatalist.setAdapter(chooseAdapter);
    }

    public static void openStudyPop(Activity mActivity, List<XmlLangduList> datalist, int requestCode) {
        Intent intent = new Intent(mActivity, StudyPopActivity.class);
        // The cast throws ClassCastException at runtime if the list's implementation is not
        // Serializable.
        intent.putExtra("datalist", (Serializable) datalist);
        // Started for a result, so the caller's onActivityResult receives requestCode when this
        // screen finishes.
        mActivity.startActivityForResult(intent, requestCode);
    }
}
