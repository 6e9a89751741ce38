/*
 * Undo/redo command contract, with availability checks and hooks for eviction from either stack.
 */
package com.garlatro.ztdr.platform.sign.view.interfaces;

public interface IUndoCommand {
    boolean canRedo();

    boolean canUndo();

    void onDeleteFromRedoStack();

    void onDeleteFromUndoStack();

    void redo();

    void undo();
}
