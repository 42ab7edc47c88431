/*
 * Lets the user choose a post's publishing scope with an internal and an external checkbox. The
 * current code arrives as an intent extra and sets the starting tick state. Each click recomputes
 * the code, and the title's confirm button returns it to the caller as a RESULT_OK extra. At least
 * one box is kept ticked.
 */
package com.fennenor.ss.modules.work.chamberact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.sytevio.utils.L;

public class ChooseChamberActScoopActivity extends SharedDetailTitleActivity {
    public static final String KEY_CHAMBER_ACT_SCOPE_PARAM = "key_chamber_act_scope_param";
    /**
     * Replaced in onCreate by the extra, which becomes null if the caller sent none.
     */
    private String scopeParam = ChamberActNewActivity.CHAMBER_ACT_TYPE_INTERNAL;
    private CheckBox ckbExternal;
    private CheckBox ckbInternal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_chamber_act_scoop);
        // The caller must send this extra, since initActSCoopCheck switches on it and a null
        // String would throw.
        scopeParam = getIntent().getStringExtra(KEY_CHAMBER_ACT_SCOPE_PARAM);
        initView();
    }

    private void initView() {
        sharedTitleView.initTopBanner("发布范围", "确定");
        sharedTitleView.getButtonStringRight().setOnClickListener(this);
        initActSCoopCheck();
    }

    @Override
    public void onClickDo(View v) {
        super.onClickDo(v);
        if(v == sharedTitleView.getButtonStringRight()) {
            onConfirmClick();
        }
    }

    public void initActSCoopCheck() {
        ckbExternal = (CheckBox) findViewById(R.id.cb_scoop_external);
        ckbInternal = (CheckBox) findViewById(R.id.cb_scoop_internal);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The click has already unticked the box, so it is ticked again to keep at least
                // one scope; scopeParam keeps its previous value.
                if(!ckbExternal.isChecked() && !ckbInternal.isChecked()) {

                    ((CheckBox)view).setChecked(true);
                    L.toastShort("至少要选择一项");
                    return;
                }

                // Maps ticks to codes: both give "3", only external gives "2", only internal gives
                // "1".
                if(ckbExternal.isChecked() && ckbInternal.isChecked()) {
                    scopeParam = ChamberActNewActivity.CHAMBER_ACT_TYPE_ALL;
                }else if(ckbExternal.isChecked()) {
                    scopeParam = ChamberActNewActivity.CHAMBER_ACT_TYPE_EXTERNAL;
                }else if(ckbInternal.isChecked()) {
                    scopeParam = ChamberActNewActivity.CHAMBER_ACT_TYPE_INTERNAL;
                }
            }
        };

        // Sets the starting ticks from the passed code; an unknown code leaves the layout's
        // defaults.
        switch (scopeParam) {
            case ChamberActNewActivity.CHAMBER_ACT_TYPE_INTERNAL:

                ckbInternal.setChecked(true);
                ckbExternal.setChecked(false);

                break;

            case ChamberActNewActivity.CHAMBER_ACT_TYPE_EXTERNAL:

                ckbInternal.setChecked(false);
                ckbExternal.setChecked(true);
                break;

            case ChamberActNewActivity.CHAMBER_ACT_TYPE_ALL:

                ckbInternal.setChecked(true);
                ckbExternal.setChecked(true);
                break;

            default:
                break;
        }

        ckbExternal.setOnClickListener(clickListener);
        ckbInternal.setOnClickListener(clickListener);

    }


    /**
     * Only this path sets a result; leaving without confirming sets none, so the publishing screen
     * keeps its scope.
     */
    private void onConfirmClick() {
        Intent data = new Intent();

        data.putExtra(KEY_CHAMBER_ACT_SCOPE_PARAM, scopeParam);

        setResult(RESULT_OK, data);
        onBackPressed();
    }

}
