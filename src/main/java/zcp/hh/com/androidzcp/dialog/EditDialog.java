/*
 * Edits the two text values of one ZijianItem in a dialog and hands the trimmed values back
 * through CardCallBack when save is pressed. The views exist only after onCreate, so setData has
 * to run after the dialog is shown.
 */
package zcp.hh.com.androidzcp.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;

import zcp.hh.com.androidzcp.R;
import zcp.hh.com.androidzcp.entity.ZijianItem;

public class EditDialog extends FullScreenDialog {
    @BindView(R.id.tv_bianhao)
    EditText tvBianhao;
    @BindView(R.id.et_cardNum)
    EditText etCardNum;
    @BindView(R.id.btn_save)
    Button btnSave;
    CardCallBack cardCallBack;
    public EditDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit);
        ButterKnife.bind(this);

    }

    /**
     * An empty vest number blocks saving with a toast, while the card text may be empty; the
     * dialog closes only when a callback has been set.
     */
    @OnClick(R.id.btn_save)
    public void onClick() {
        String bianhao=tvBianhao.getText().toString().trim();
        if(TextUtils.isEmpty(bianhao)){
            ToastUtils.showShort("背心号不能为空");
            return;
        }
        if(cardCallBack!=null){
            cardCallBack.cardCallBack(bianhao,etCardNum.getText().toString().trim());
            dismiss();
        }
    }

    /**
     * Fills both fields from the item and keeps the callback used by the save click.
     */
    public void setData(ZijianItem data,CardCallBack cardCallBack){
        tvBianhao.setText(data.getBianhao());
        etCardNum.setText(data.getCard());
        this.cardCallBack=cardCallBack;
    }


    public interface CardCallBack{
        void cardCallBack(String bianhao,String card);
    }
}
