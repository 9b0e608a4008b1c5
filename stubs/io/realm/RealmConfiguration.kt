// Stand-in for Realm's configuration (io.realm): only the bundled asset that the store opens.
package io.realm

class RealmConfiguration private constructor(val assetFile: String) {

    class Builder {
        private var assetFile = ""

        fun assetFile(assetFile: String): Builder {
            this.assetFile = assetFile
            return this
        }

        fun build() = RealmConfiguration(assetFile)
    }
}
