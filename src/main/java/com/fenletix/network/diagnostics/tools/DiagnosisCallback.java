package com.fenletix.network.diagnostics.tools;

/**
 * 网络诊断过程回调接口
 * <p>
 * 该接口用于向调用方（通常为UI层）传递诊断过程中的关键事件，包括：某个检测项开始、
 * 某个检测项完成以及整个诊断流程全部完成。通过回调，调用方可以实时刷新界面或存储结果。
 * <p>
 * 接口由调用方实现，回调会被切换到主线程派发；方法实现应尽量轻量，避免阻塞主线程。
 */
public interface DiagnosisCallback {
    
    /**
     * 诊断过程中某个检测项开始执行时的回调。
     * <p>
     * 当诊断引擎准备执行一个新的检测项（如DNS解析、Ping检测等）之前调用此方法，
     * 可用于通知UI显示"正在进行诊断…"之类的进度指示。
     *
     * @param item 正在开始的诊断项对象，包含该项的类型和状态
     */
    void onItemStart(DiagnosisItem item);
    
    /**
     * 诊断过程中某个检测项执行完成时的回调。
     * <p>
     * 当一个检测项（如DNS解析）执行完毕（无论成功或失败）后调用此方法，
     * 传入的诊断项对象中已包含检测结果（耗时、错误信息等）。
     *
     * @param item 已完成的诊断项对象，包含本次检测的最终结果数据
     */
    void onItemComplete(DiagnosisItem item);
    
    /**
     * 整个网络诊断流程全部完成时的回调。
     * <p>
     * 当所有检测项（DNS、Ping、MTR等）均执行完毕后被调用，
     * 传入的诊断报告对象包含所有检测项的结果。
     *
     * @param report 诊断结果的完整报告对象，包含目标域名、所有检测项的结果以及是否全部正常
     */
    void onDiagnosisComplete(DiagnosisReport report);
}
