// Stand-in for the app store's in-app review service, loaded by GSEvaluate as the type-20 plugin
// (sdk_plugins.xml). There is no app store here: it shows a plain review prompt with a five-star
// bar, and the player's answer is the result on method_evaluate: "提交" reports the stars given
// (code 0, {"rating": n}), "取消" or closing the prompt reports a cancel (code 1).
package storereview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSONObject;
import com.gs.sdk.FENLETIX;
import com.gs.sdk.plugin.api.IEvaluate;

public class StoreReviewPlugin implements IEvaluate {

    static final int CANCEL = 1;

    public StoreReviewPlugin() {
    }

    @Override
    public void showEvaluate(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final RatingBar stars = new RatingBar(activity);
                stars.setNumStars(5);
                stars.setStepSize(1f);
                LinearLayout frame = new LinearLayout(activity);
                frame.addView(stars, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                new AlertDialog.Builder(activity)
                        .setTitle("给游戏评分")
                        .setMessage("喜欢这款游戏吗？请为它打分。")
                        .setView(frame)
                        .setPositiveButton("提交", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                JSONObject result = new JSONObject();
                                result.put("rating", (int) stars.getRating());
                                FENLETIX.getInstance().onSuccessListenerResult(0, "method_evaluate", result);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                FENLETIX.getInstance().onFailListenerResult(CANCEL, "method_evaluate", "评价取消");
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                FENLETIX.getInstance().onFailListenerResult(CANCEL, "method_evaluate", "评价取消");
                            }
                        })
                        .show();
            }
        });
    }
}
