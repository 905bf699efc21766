package com.allatia.shanqi.mvp.base;

/**
 * MVP模式Presenter基类: holds the view between attachView and detachView.
 */
public class BasePresenter<V> {

    /**
     * The only reference to the view. Clearing it on detach stops the presenter holding a finished
     * screen.
     */
    private V view;

    /** BaseMvpActivity attaches itself, so the view arrives untyped. */
    @SuppressWarnings("unchecked")
    public void attachView(Object view) {
        // The cast is unchecked, so a view of the wrong type fails at its first use through
        // getView, not here.
        this.view = (V) view;
    }

    public void detachView() {
        view = null;
    }

    /** The attached view, or null once detached. */
    public V getView() {
        return view;
    }
}
