package nebula.core.compiler.renderer.whitespace
