/*
 * Rewrites the syntax tree of each method marked with Cacheable during annotation processing, so
 * that the method checks a local cache before running its own body. process walks each annotated
 * element with a TreeTranslator. For the MAP, LRU and LFU cache types it hands the method to
 * localCache, which builds the lookup, key and early-return statements and then copies the old
 * body with each return turned into a store-then-return block. cacheType maps the enum to a cache
 * class name, and the static cacheKey builds the String.join expression used as the cache key.
 * Every generated node is built through the shared treeMaker and methodHelp.
 */
package shz.spring.ap;

import com.sun.source.tree.Tree;
import com.sun.tools.javac.code.Flags;
import com.sun.tools.javac.code.TypeTag;
import com.sun.tools.javac.tree.JCTree;
import com.sun.tools.javac.tree.TreeMaker;
import com.sun.tools.javac.tree.TreeTranslator;
import com.sun.tools.javac.util.List;
import com.sun.tools.javac.util.ListBuffer;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.tools.Diagnostic;

import shz.AccessibleHelp;
import shz.PRException;
import shz.Validator;
import shz.ast.BaseAnnotationProcessor;
import shz.ast.MethodHelp;
import shz.cache.Cacheable;

/**
 * {@link Cacheable}注解标注的方法, 使用局部缓存缓存方法结果
 *
 * @see Cacheable
 */
public final class CacheAnnotationProcessor extends BaseAnnotationProcessor {
    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
        // When an earlier round raised errors, or this is the final round, only a note is printed
        // and no tree is changed.
        if (roundEnv.errorRaised()) {
            messager.printMessage(Diagnostic.Kind.NOTE,
                    CacheAnnotationProcessor.class.getSimpleName() + ":errorRaised");
        } else if (roundEnv.processingOver()) {
            messager.printMessage(Diagnostic.Kind.NOTE,
                    CacheAnnotationProcessor.class.getSimpleName() + ":processingOver");
        } else {
            for (Element element : roundEnv.getElementsAnnotatedWith(Cacheable.class)) {
                // The annotation is read once per element and captured by the anonymous
                // translator, so every method visited inside that element's tree uses the same
                // settings.
                final Cacheable cacheable = element.getAnnotation(Cacheable.class);

                javacTrees.getTree(element).accept(new TreeTranslator() {

                    @Override
                    public void visitMethodDef(JCTree.JCMethodDecl jcMethodDecl) {
                        // Positioning treeMaker at the method makes every generated node carry the
                        // method's source position, so diagnostics on injected code point at the
                        // annotated method.
                        treeMaker.pos = jcMethodDecl.pos;

                        // localCache appends both the new leading statements and the rewritten
                        // original ones, so this buffer becomes the complete new body.
                        ListBuffer<JCTree.JCStatement> statements = new ListBuffer<>();
                        switch (cacheable.cacheType()) {
                            case MAP:
                            case LRU:
                            case LFU: {
                                /* localCache$_(局部缓存) */
                                localCache(cacheable, jcMethodDecl, statements);
                                break;
                            }
                            default:
                                break;
                        }

                        // The original block's flags are kept while its statement list is swapped
                        // for the generated one.
                        jcMethodDecl.body = treeMaker.Block(jcMethodDecl.body.flags, statements.toList());

                        // Calling super continues the translation into the method's nested trees
                        // after the body has been replaced.
                        super.visitMethodDef(jcMethodDecl);
                    }
                });
            }
        }
        // Returning false leaves Cacheable unclaimed, so other processors may still handle it.
        return false;
    }

    /**
     * 局部缓存 {@code
     * Cache localCache$_ = LocalCache.CACHE.computeIfAbsent(name, k$_ -> new XxxCache(capacity, RefType.xxx));
     * String localCacheKey$_ = String.join(":", ...);
     * ReturnType result$_ = (ReturnType) localCache$_.get(localCacheKey$_);
     * if (Objects.nonNull(result$_)) return result$_;
     * if (localCache$_.containsKey(localCacheKey$_)) return null;
     *
     * ... (原有逻辑, 其中每个return替换为)
     * result$_ = Validator.off(expr);
     * localCache$_.put(localCacheKey$_, result$_);
     * return result$_;
     * }
     *
     * @param cacheable    {@link Cacheable}注解实例
     * @param jcMethodDecl 方法体
     * @param statements   语句集合
     */
    private void localCache(Cacheable cacheable,
                            JCTree.JCMethodDecl jcMethodDecl,
                            ListBuffer<JCTree.JCStatement> statements) {
        /* Cache localCache$_ = LocalCache.CACHE.computeIfAbsent("name", k$_ -> new XxxCache(capacity, RefType.xxx)); */
        statements.append(methodHelp.varDef(Flags.PARAMETER,
                "localCache$_",
                "shz.cache.Cache",
                methodHelp.apply("shz.cache.LocalCache.CACHE.computeIfAbsent",
                        List.of(treeMaker.Literal(cacheable.name()),
                                treeMaker.Lambda(List.of(methodHelp.varDef(Flags.LAMBDA_METHOD, "k$_", "String", null)),
                                        methodHelp.block(List.of(treeMaker.Return(
                                                methodHelp.newClass(
                                                        cacheType(cacheable),
                                                        List.of(
                                                                treeMaker.Literal(TypeTag.INT, cacheable.capacity()),
                                                                methodHelp.select("shz.cache.RefType." + cacheable.refType().name())
                                                        )
                                                )
                                        ))))))));
        /* String localCacheKey$_ = String.join(":", ...); */
        statements.append(methodHelp.varDef(Flags.PARAMETER,
                "localCacheKey$_",
                "String",
                CacheAnnotationProcessor.cacheKey(null,
                        "shz.cache.CacheKey",
                        jcMethodDecl.params,
                        treeMaker,
                        methodHelp)));
        /* ReturnType result$_ = (ReturnType) localCache$_.get(localCacheKey$_);*/
        statements.append(methodHelp.varDef(Flags.PARAMETER,
                "result$_",
                jcMethodDecl.restype,
                treeMaker.TypeCast(jcMethodDecl.restype,
                        methodHelp.apply("localCache$_.get",
                                new String[]{"localCacheKey$_"}))));
        /* if (Objects.nonNull(result$_)) return result$_; */
        statements.append(treeMaker.If(methodHelp.apply("java.util.Objects.nonNull",
                new String[]{"result$_"}), treeMaker.Return(methodHelp.ident("result$_")), null));
        /* if (localCache$_.containsKey(localCacheKey$_)) return null; */
        statements.append(treeMaker.If(
                methodHelp.apply("localCache$_.containsKey", new String[]{"localCacheKey$_"}),
                treeMaker.Return(treeMaker.Literal(TypeTag.BOT, null)),
                null));
        /* ... (原有逻辑, 替换其中的return) */
        methodHelp.visit(statements, jcMethodDecl.body, (stat) -> {
            // Only return statements are rewritten. Their expression is passed through
            // Validator.off into the already declared result$_, which the method's return type
            // makes assignable.
            if (stat.getKind() == Tree.Kind.RETURN) {
                JCTree.JCReturn jcReturn = (JCTree.JCReturn) stat;
                // A block is a single statement, so one return can be replaced by all three steps
                // even inside an unbraced if or else branch.
                return methodHelp.block(List.of(
                        /* result$_ = Validator.off(expr); */
                        treeMaker.Exec(methodHelp.assign(
                                "result$_",
                                Validator.class.getCanonicalName() + ".off",
                                List.of(jcReturn.expr))),
                        /* localCache$_.put(localCacheKey$_, result$_); */
                        treeMaker.Exec(methodHelp.apply("localCache$_.put",
                                new String[]{"localCacheKey$_", "result$_"})),
                        /* return result$_; */
                        treeMaker.Return(methodHelp.ident("result$_"))));
            }
            // Every other statement is handed back as it is.
            return stat;
        });
    }

    /**
     * 缓存库类型
     *
     * @param cacheable {@link Cacheable}
     * @return "shz.cache.MapCache"、"shz.cache.LruCache"、"shz.cache.LfuCache"
     */
    private String cacheType(Cacheable cacheable) {
        // The three constants here are the same ones that process routes to localCache, so calls
        // from there return one of these names.
        switch (cacheable.cacheType()) {
            case MAP:
                return "shz.cache.MapCache";
            case LRU:
                return "shz.cache.LruCache";
            case LFU:
                return "shz.cache.LfuCache";
            default:
                // Any other constant ends in the exception from PRException.impossible.
                throw PRException.impossible();
        }
    }

    /**
     * 方法的缓存结构化key生成运算
     * {@code
     * String.join(":", key, String.valueOf(${param}), Cache.generateKey(null, ${param}, keys...) ...)
     * }
     *
     * @param key                缓存key前缀
     * @param annotationTypeName 标记参数的注解名
     * @param params             方法参数
     * @param treeMaker          {@link TreeMaker}
     * @param methodHelp         {@link MethodHelp}
     * @return 方法的缓存结构化key生成运算
     */
    public static JCTree.JCMethodInvocation cacheKey(String key,
                                                     String annotationTypeName,
                                                     List<JCTree.JCVariableDecl> params,
                                                     TreeMaker treeMaker,
                                                     MethodHelp methodHelp) {
        // 第一个元素为String.join的分隔符
        ListBuffer<JCTree.JCExpression> list = new ListBuffer<>();
        // String.join takes its first argument as the delimiter, so every later element becomes
        // one colon-separated part of the key.
        list.append(treeMaker.Literal(":"));
        // The prefix is added only when it is non-blank. localCache passes null, so its keys start
        // directly with the parameter parts. With a prefix "user" and one key part, the result is
        // join(":", "user", part).
        if (Validator.nonBlank(key)) {
            list.append(treeMaker.Literal(key));
        }

        // matched records whether any parameter carries the marker annotation. If none does, the
        // fallback below uses every parameter.
        boolean matched = false;
        // The pattern reads a keys attribute holding either a single name or a braced,
        // comma-separated list, quoted or not. For keys = {"a", "b"}, group 1 captures the text
        // between the braces.
        Pattern pattern = Pattern.compile("keys\\s*=\\s*\\{?(\\s*\"?\\s*[\\w\\._]+(\\s*\"?\\s*,\\s*\"?\\s*[\\w\\._]+)*\\s*\"?\\s*)\\}?");
        for (JCTree.JCVariableDecl param : params) {
            if (Objects.nonNull(param.mods) && Objects.nonNull(param.mods.annotations)) {
                for (JCTree.JCAnnotation anno : param.mods.annotations) {
                    // The marker is matched by the string form of the annotation's resolved type,
                    // so annotations whose type is not yet attributed are skipped.
                    if (Objects.nonNull(anno.annotationType)
                            && Objects.nonNull(anno.annotationType.type)
                            && annotationTypeName.equals(anno.annotationType.type.toString())) {
                        matched = true;

                        // Parameters whose class AccessibleHelp reports as common become
                        // String.valueOf parts. All other parameters go through Cache.generateKey.
                        if (AccessibleHelp.isCommon(AccessibleHelp.forName(param.vartype.type.toString()))) {
                            // String.valueOf(${param})
                            list.append(methodHelp.apply("String.valueOf", new String[]{param.name.toString()}));
                        } else {
                            ListBuffer<JCTree.JCExpression> appendKeyList = new ListBuffer<>();
                            // generateKey receives a null literal first, then the parameter
                            // itself, then any names parsed from keys.
                            appendKeyList.append(treeMaker.Literal(TypeTag.BOT, null));
                            appendKeyList.append(methodHelp.ident(param.name.toString()));
                            if (Objects.nonNull(anno.args) && anno.args.length() > 0) {
                                // Only the annotation's first argument is searched for keys, and
                                // only the first match is used.
                                Matcher matcher = pattern.matcher(anno.args.get(0).toString());
                                if (matcher.find()) {
                                    // analysisValue turns the captured names into expressions,
                                    // which are appended as further generateKey arguments.
                                    appendKeyList.appendList(methodHelp.analysisValue(matcher.group(1), true));
                                }
                            }
                            // Cache.generateKey(null, ${param}, keys...)
                            list.append(methodHelp.apply("shz.cache.Cache.generateKey", appendKeyList.toList()));
                        }
                    }
                }
            }
        }
        // Without any marked parameter, all parameters form the key in declaration order, using
        // the same common and non-common split but with no keys list.
        if (!matched) {
            for (JCTree.JCVariableDecl param : params) {
                if (AccessibleHelp.isCommon(AccessibleHelp.forName(param.vartype.type.toString()))) {
                    // String.valueOf(${param})
                    list.append(methodHelp.apply("String.valueOf", new String[]{param.name.toString()}));
                } else {
                    // Cache.generateKey(null, ${param})
                    list.append(methodHelp.apply("shz.cache.Cache.generateKey",
                            List.of(treeMaker.Literal(TypeTag.BOT, null), methodHelp.ident(param.name.toString()))));
                }
            }
        }

        // String.join(":", ...)
        return methodHelp.apply("String.join", list.toList());
    }

    @Override
    public Set<String> getSupportedAnnotationTypes() {
        // Cacheable is the only annotation this processor asks the compiler to route to it.
        return Collections.singleton(Cacheable.class.getCanonicalName());
    }

}
