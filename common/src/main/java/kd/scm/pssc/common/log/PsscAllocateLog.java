package kd.scm.pssc.common.log;

/**
 * 分配日志：摘要由分配界面生成，明细为分录行的处理意见
 *
 */
public class PsscAllocateLog extends PsscHandleLogService {
}
