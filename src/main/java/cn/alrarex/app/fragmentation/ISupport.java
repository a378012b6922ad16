package cn.alrarex.app.fragmentation;

/**
 * ISupportFragment 的父接口。项目里没有代码通过它调用方法，Fragment 的管理方法在 BaseActivity 中。
 */
public interface ISupport {
}
