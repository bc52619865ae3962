package callable.id

/**
 * Identifier of the top-level callable declaration possibly inside a class. It consists of [packageName], [className] and [callableName].
 *
 *
 * [packageName] denotes a package containing the declaration.
 *
 *
 * [className] denotes a relative class name which the declaration is contained in.
 *
 *
 * [callableName] denotes a name of the callable.
 */
class CallableId(
    val packageName: QualifiedName,
    val callableName: SimpleName
) {
    /**
     * Both are always null here, so equality, hashing and the text form depend only on packageName
     * and callableName.
     */
    val localClassName: QualifiedName? = null
    val className: QualifiedName? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CallableId) return false
        val that = other as CallableId
        return packageName == that.packageName && className == that.className && callableName == that.callableName && localClassName == that.localClassName
    }

    override fun hashCode(): Int {
        var result = packageName.hashCode()
        // Parts are combined with factor 31 in the same order equals compares them, keeping
        // hashCode consistent with equals.
        result = 31 * result + if (className != null) className.hashCode() else 0
        result = 31 * result + callableName.hashCode()
        result = 31 * result + if (localClassName != null) localClassName.hashCode() else 0
        return result
    }

    override fun toString(): String {
        val sb: StringBuilder = StringBuilder()
        // Package segments are joined with '/', e.g. "a.b" with callable "f" gives "a/b/f".
        sb.append(packageName.asString().replace('.', '/'))
        sb.append("/")
        // With a class name the form is "pkg/Cls.f"; without one the callable follows the slash
        // directly.
        if (className != null) {
            sb.append(className).append(".")
        }
        sb.append(callableName)
        return sb.toString()
    }

    companion object {
        private val LOCAL_PACKAGE_NAME: QualifiedName = QualifiedName.topLevel(ReservedNames.LOCAL_NAME)
    }
}
