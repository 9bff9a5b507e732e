/*
 * Abstract base for one row of a table-style screen: a subclass returns its layout resource from
 * layout() and fills an inflated view of it in setContent(). A row can read up to two values from
 * a model object by reflection. The bind methods look up public no-argument methods by name once,
 * and the getters invoke them on every read, so a row shows the object's state when setContent
 * runs.
 */
package de.britevex.migraene_app.model.ViewModel;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Method;

public abstract class RowViewModel {
    private static String TAG = "RowViewModel";

    /**
     * Shared by both bindings: each bind call replaces it, so both methods are invoked on the
     * object passed last.
     */
    protected Object bindingObject;
    protected Method firstBindingMethod;
    protected Method secondBindingMethod;

    /**
     * Stays null unless a subclass constructor sets it.
     */
    protected TableViewModel.VIEW_MODEL_ROW_TYPES rowType;
    public abstract int layout();

    public TableViewModel.VIEW_MODEL_ROW_TYPES getRowType() {
        return this.rowType;
    }

    public abstract void setContent(View view, Context context);

    public void bindFirstToMethod(Object bindingObject, String methodString) {
        this.bindingObject = bindingObject;
        try {
            // getMethod finds only public methods with no parameters. On a miss the exception is
            // logged and the field keeps its previous value, so later reads return null.
            this.firstBindingMethod = bindingObject.getClass().getMethod(methodString);
        } catch(Exception ex) {
            Log.d(TAG, ex.toString());
        }
    }

    public void bindSecondToMethod(Object bindingObject, String methodString) {
        this.bindingObject = bindingObject;
        try {
            this.secondBindingMethod = bindingObject.getClass().getMethod(methodString);
        } catch(Exception ex) {
            Log.d(TAG, ex.toString());
        }
    }

    private Object getValueFromMethod(Method bindingMethod) {
        if(bindingMethod == null) {
            return null;
        }

        try {
            // Any failure during the call, including an exception thrown by the bound method,
            // yields null.
            return bindingMethod.invoke(this.bindingObject);
        } catch (Exception ex) {
            return null;
        }
    }

    protected Object getFirstValue() {
        return getValueFromMethod(this.firstBindingMethod);
    }

    protected Object getSecondValue() {
        return getValueFromMethod(this.secondBindingMethod);
    }

    protected String getFirstStringValue() {
        Object value = getValueFromMethod(this.firstBindingMethod);
        return value == null? null : value.toString();
    }

    protected boolean getFirstBooleanValue() {
        Object value = getValueFromMethod(this.firstBindingMethod);
        // A null or failed read counts as false; a non-null result must be a Boolean or the cast
        // fails.
        return value == null? false : ((Boolean) value);
    }

    protected String getSecondStringValue() {
        Object value = getValueFromMethod(this.secondBindingMethod);
        return value == null? null : value.toString();
    }

    protected boolean getSecondBooleanValue() {
        Object value = getValueFromMethod(this.secondBindingMethod);
        return value == null? false : ((Boolean) value);
    }
}
