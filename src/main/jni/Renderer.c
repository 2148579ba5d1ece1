/* libRenderer: BrandishColorRenderer loads it and declares no native method, so it holds none. */
