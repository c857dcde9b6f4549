package net.welbero.anshar.client.presentation;

/** Loads the Photon backend reflectively, only when Photon and LDLib are present in the supported versions. */
public final class PhotonBackendLoader {
    private PhotonBackendLoader() {
    }

    /**
     * Named by string so the class links only after these checks; any other version yields null,
     * not an exception.
     */
    public static PhotonFxBackend create(boolean dependenciesPresent, String photon, String ldlib,
                                         ClassLoader loader) throws ReflectiveOperationException {
        if (!dependenciesPresent || !"1.6".equals(photon) || !"2.5".equals(ldlib)) return null;
        return (PhotonFxBackend) Class.forName(
            "net.welbero.anshar.client.presentation.photon.PhotonRuntime",
            true, loader
        ).getConstructor().newInstance();
    }
}
