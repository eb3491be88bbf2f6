package cx.d1.altusdk.core

// No-op callback used when saveMessage is called without one
internal object NoOpSaveCallback : (() -> Unit) {
    /**
     * Intentionally empty, so it can always be invoked without null checks.
     */
    override fun invoke() {}
}
